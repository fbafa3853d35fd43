/*
 * Carries eight separate lists of FilterCondDto, one per filter category such as area, business
 * district, price or total price, with no logic linking them.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterCondRst implements Serializable
{
	/**
	 * Every list here is created empty along with the object, so a category that gets no options
	 * reads as an empty list rather than null unless it is reassigned.
	 */
	public List<FilterCondDto> areaConfigs = new ArrayList<FilterCondDto>(); // 区域配置

	public List<FilterCondDto> buscConfigs = new ArrayList<FilterCondDto>(); // 商圈配置

	public List<FilterCondDto> shapeConfigs = new ArrayList<FilterCondDto>(); // 特色

	public List<FilterCondDto> dectConfigs = new ArrayList<FilterCondDto>(); // 发展商

	public List<FilterCondDto> wyConfigs = new ArrayList<FilterCondDto>(); // 物业

	public List<FilterCondDto> priceConfigs = new ArrayList<FilterCondDto>(); // 均价

	public List<FilterCondDto> wideConfigs = new ArrayList<FilterCondDto>(); // 面积

	public List<FilterCondDto> sumPriceConfigs = new ArrayList<FilterCondDto>(); // 总价
	
}
