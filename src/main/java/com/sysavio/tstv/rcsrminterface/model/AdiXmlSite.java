/*
 * Describes one publish site of an RM by id, owning RM id, name and url, as a serializable bean
 * with an all-fields constructor.
 */
package com.sysavio.tstv.rcsrminterface.model;

import java.io.Serializable;

/**
 * A site the RM publishes ADI XML to; its url is a local path.
 */
public class AdiXmlSite implements Serializable {
	/**
	 * rmId ties the site to its RM; the RM also lists it in its adiXmlSites set, and nothing here
	 * keeps the two in step.
	 */
	private Long adiXmlSiteId;
	private Long rmId;
	private String name;
	private String url;

	public AdiXmlSite() {
	}

	public AdiXmlSite(Long adiXmlSiteId, Long rmId, String name, String url) {
		this.adiXmlSiteId = adiXmlSiteId;
		this.rmId = rmId;
		this.name = name;
		this.url = url;
	}

	public Long getAdiXmlSiteId() {
		return adiXmlSiteId;
	}
	public void setAdiXmlSiteId(Long adiXmlSiteId) {
		this.adiXmlSiteId = adiXmlSiteId;
	}
	public Long getRmId() {
		return rmId;
	}
	public void setRmId(Long rmId) {
		this.rmId = rmId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
