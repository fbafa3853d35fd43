/*
 * Describes one node by code, name and notify URL, all strings.
 */
package cn.meldezo.app.control.dto;

public class NodeConfigDto
{

	public String nodeCode;

	public String nodeName;

	public String nodeNotifyUrl;
}
