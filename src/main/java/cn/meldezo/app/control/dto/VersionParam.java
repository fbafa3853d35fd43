/*
 * Holds a version name, version code, update text and download URL, all as strings.
 */
package cn.meldezo.app.control.dto;

import java.io.Serializable;

public class VersionParam implements Serializable
{
	public String versionName;

	public String versionCode;

	public String updateDesc;

	public String downloadUrl;
}
