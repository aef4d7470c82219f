/*
 * Holds client and device metadata sent with API requests. It is bound from JSON, where annotated
 * fields take the snake_case names given and the rest use their plain property names. Several
 * products each carry their own app version, live version and Android version fields.
 * productPrefixForAppVer selects among them: getUsedAppVer and getUsedAndroidAppVer read the
 * prefix on every call and return the matching field, falling back to the generic appver or
 * androidAppver. The prefix should therefore be set before either selector is called.
 */
package com.galvavik.core.api.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * SystemData
 * 
 * 请求接口中常用的信息
 *
 */
public class SystemData implements Serializable {

	/**
	 * Generic Android version, returned by getUsedAndroidAppVer for a null, excluded or
	 * unrecognised prefix.
	 */
	@JsonProperty(value = "android_appver")
	private String androidAppver;

	@JsonProperty(value = "android_lehai_appver")
	private String androidLehaiAppver;

	/**
	 * Plain version for the lehai prefix; getUsedAppVer returns it only when lehailiveAppver is
	 * null or empty.
	 */
	@JsonProperty(value = "lehai_appver")
	private String lehaiAppver;

	@JsonProperty(value = "android_haixiu_appver")
	private String androidHaixiuAppver;

	/**
	 * Plain version for the haixiu prefix, used when haixiuliveAppver is null or empty.
	 */
	@JsonProperty(value = "haixiu_appver")
	private String haixiuAppver;

	/**
	 * Live version that getUsedAppVer prefers over haixiuAppver whenever it is non-null and
	 * non-empty.
	 */
	@JsonProperty(value = "haixiulive_appver")
	private String haixiuliveAppver;

	@JsonProperty(value = "android_yujia_appver")
	private String androidYujiaAppver;

	/**
	 * Plain version for the yujia prefix, used when yujialiveAppver is null or empty.
	 */
	@JsonProperty(value = "yujia_appver")
	private String yujiaAppver;

	@JsonProperty(value = "yujialive_appver")
	private String yujialiveAppver;

	/**
	 * Live version preferred over lehaiAppver when non-empty.
	 */
	@JsonProperty(value = "lehailive_appver")
	private String lehailiveAppver;

	@JsonProperty(value = "android_mifeng_appver")
	private String androidMifengAppver;
	/**
	 * Plain version for the mifeng prefix, the fallback when mifengliveAppver is null or empty.
	 */
	@JsonProperty(value = "mifeng_appver")
	private String mifengAppver;
	@JsonProperty(value = "mifenglive_appver")
	private String mifengliveAppver;

	/**
	 * The field keeps its underscore name, so its accessors are getWeb_appver and setWeb_appver,
	 * while the JSON key comes from the annotation.
	 */
	@JsonProperty(value = "web_appver")
	private String web_appver;

	/**
	 * The JSON key web_did differs from the field name, so renaming the field leaves the wire name
	 * unchanged.
	 */
	@JsonProperty(value = "web_did")
	private String webDeviceId;

	@JsonProperty(value = "web_ip")
	private String webIp;

	@JsonProperty(value = "baidu_userid")
	private String baiduUserid;

	@JsonProperty(value = "baidu_channelid")
	private String baiduChannelid;

	/**
	 * Bound to the JSON key web_aget, not web_agent, so clients must send that exact spelling for
	 * the value to arrive.
	 */
	@JsonProperty(value = "web_aget")
	private String webAgent;

	@JsonProperty(value = "is_h5")
	private Integer isH5;

	/**
	 * 设备id
	 */
	private String idfa;

	/**
	 * 客户端版本
	 */
	private String appver;

	/**
	 * 系统版本
	 */
	private String sysver;

	/**
	 * Chooses which product's version fields the two getUsed methods read. The comparison uses
	 * equals, so matching is exact and case-sensitive. It has no annotation, so in JSON it binds
	 * under its own name.
	 */
	private String productPrefixForAppVer;

	private String channelid;

	/**
	 * 推送用的设备token
	 */
	private String devicetoken;

	/**
	 * 经度
	 */
	private Double longitude;

	/**
	 * 纬度
	 */
	private Double latitude;

	/**
	 * 终端类型
	 */
	private Integer terminal;

	private Integer action;

	/**
	 * 移动设备网卡地址
	 */
	private String rawmacaddr;

	private String macaddr;

	/**
	 * session id
	 */
	private String sessionid;

	/**
	 * sim card number
	 */
	private String imsi;

	private Long fuid;

	/**
	 * 设备id
	 */
	private String imei;

	/**
	 * ios 厂商id
	 */
	private String idfv;

	private Integer skeyver;

	// 1显示 0不显示
	private Integer appShow;

	// 语言
	private String lang;

	// 时区
	private String timezone;

	public String getAndroidAppver() {
		return androidAppver;
	}

	public void setAndroidAppver(String androidAppver) {
		this.androidAppver = androidAppver;
	}

	public String getWeb_appver() {
		return web_appver;
	}

	public void setWeb_appver(String web_appver) {
		this.web_appver = web_appver;
	}

	public String getDevicetoken() {
		return devicetoken;
	}

	public void setDevicetoken(String devicetoken) {
		this.devicetoken = devicetoken;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getSysver() {
		return sysver;
	}

	public void setSysver(String sysver) {
		this.sysver = sysver;
	}

	public String getAppver() {
		return appver;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	public Integer getTerminal() {
		return terminal;
	}

	public void setTerminal(Integer terminal) {
		this.terminal = terminal;
	}

	public String getRawmacaddr() {
		return rawmacaddr;
	}

	public void setRawmacaddr(String rawmacaddr) {
		this.rawmacaddr = rawmacaddr;
	}

	public String getMacaddr() {
		return macaddr;
	}

	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public Long getFuid() {
		return fuid;
	}

	public void setFuid(Long fuid) {
		this.fuid = fuid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIdfv() {
		return idfv;
	}

	public void setIdfv(String idfv) {
		this.idfv = idfv;
	}

	public Integer getSkeyver() {
		return skeyver;
	}

	public void setSkeyver(Integer skeyver) {
		this.skeyver = skeyver;
	}

	public String getWebDeviceId() {
		return webDeviceId;
	}

	public void setWebDeviceId(String webDeviceId) {
		this.webDeviceId = webDeviceId;
	}

	public String getWebIp() {
		return webIp;
	}

	public void setWebIp(String webIp) {
		this.webIp = webIp;
	}

	public String getWebAgent() {
		return webAgent;
	}

	public void setWebAgent(String webAgent) {
		this.webAgent = webAgent;
	}

	public Integer getIsH5() {
		return isH5;
	}

	public void setIsH5(Integer isH5) {
		this.isH5 = isH5;
	}

	public String getAndroidLehaiAppver() {

		return androidLehaiAppver;
	}

	public void setAndroidLehaiAppver(String androidLehaiAppver) {
		this.androidLehaiAppver = androidLehaiAppver;
	}

	public String getLehaiAppver() {

		return lehaiAppver;
	}

	public void setLehaiAppver(String lehaiAppver) {
		this.lehaiAppver = lehaiAppver;
	}

	public String getAndroidYujiaAppver() {

		return androidYujiaAppver;
	}

	public void setAndroidYujiaAppver(String androidYujiaAppver) {
		this.androidYujiaAppver = androidYujiaAppver;
	}

	public String getYujiaAppver() {

		return yujiaAppver;
	}

	public void setYujiaAppver(String yujiaAppver) {
		this.yujiaAppver = yujiaAppver;
	}

	public String getAndroidHaixiuAppver() {
		return androidHaixiuAppver;
	}

	public void setAndroidHaixiuAppver(String androidHaixiuAppver) {
		this.androidHaixiuAppver = androidHaixiuAppver;
	}

	public String getHaixiuAppver() {

		return haixiuAppver;
	}

	public void setHaixiuAppver(String haixiuAppver) {
		this.haixiuAppver = haixiuAppver;
	}

	public String getHaixiuliveAppver() {

		return haixiuliveAppver;
	}

	public void setHaixiuliveAppver(String haixiuliveAppver) {
		this.haixiuliveAppver = haixiuliveAppver;
	}

	public String getYujialiveAppver() {

		return yujialiveAppver;
	}

	public void setYujialiveAppver(String yujialiveAppver) {
		this.yujialiveAppver = yujialiveAppver;
	}

	public String getLehailiveAppver() {

		return lehailiveAppver;
	}

	public void setLehailiveAppver(String lehailiveAppver) {
		this.lehailiveAppver = lehailiveAppver;
	}

	public String getProductPrefixForAppVer() {
		return productPrefixForAppVer;
	}

	public String getAndroidMifengAppver() {

		return androidMifengAppver;
	}

	public void setAndroidMifengAppver(String androidMifengAppver) {
		this.androidMifengAppver = androidMifengAppver;
	}

	public String getMifengAppver() {

		return mifengAppver;
	}

	public void setMifengAppver(String mifengAppver) {
		this.mifengAppver = mifengAppver;
	}

	public String getMifengliveAppver() {

		return mifengliveAppver;
	}

	public void setMifengliveAppver(String mifengliveAppver) {
		this.mifengliveAppver = mifengliveAppver;
	}

	public String getBaiduUserid() {
		return baiduUserid;
	}

	public void setBaiduUserid(String baiduUserid) {
		this.baiduUserid = baiduUserid;
	}

	public String getBaiduChannelid() {
		return baiduChannelid;
	}

	public void setBaiduChannelid(String baiduChannelid) {
		this.baiduChannelid = baiduChannelid;
	}

	public void setProductPrefixForAppVer(String productPrefixForAppVer) {
		this.productPrefixForAppVer = productPrefixForAppVer;
	}

	// 按产品前缀选用版本号，直播版本号非空时优先
	public String getUsedAppVer() {
		// A null prefix, or the prefix tested first and excluded, returns appver. Each of the four
		// recognised prefixes returns its live field when that is neither null nor empty, and its
		// plain field otherwise. Any other prefix returns appver. For example, prefix "haixiu"
		// with haixiuliveAppver "" and haixiuAppver "3.1" returns "3.1"; with haixiuliveAppver
		// "3.2" it returns "3.2". The plain field is returned even when it is null, with no
		// further fallback to appver.
		return ((productPrefixForAppVer != null) && (!productPrefixForAppVer.equals("xiuse"))) ? ((productPrefixForAppVer
				.equals("lehai")) ? ((lehailiveAppver != null) && (!lehailiveAppver
				.equals("")) ? lehailiveAppver : lehaiAppver)
				: (productPrefixForAppVer.equals("haixiu") ? ((haixiuliveAppver != null)
						&& (!haixiuliveAppver.equals("")) ? haixiuliveAppver
						: haixiuAppver) : (productPrefixForAppVer
						.equals("yujia") ? ((yujialiveAppver != null)
						&& (!yujialiveAppver.equals("")) ? yujialiveAppver
						: yujiaAppver)
						: (productPrefixForAppVer.equals("mifeng") ? ((mifengliveAppver != null)
								&& (!mifengliveAppver.equals("")) ? mifengliveAppver
								: mifengAppver)
								: appver)))) : appver;
	}

	public String getUsedAndroidAppVer() {
		// Uses the same prefix dispatch as getUsedAppVer but has no live variants. Each recognised
		// prefix returns its own Android field directly, even when null. A null prefix, the
		// excluded prefix or an unknown prefix returns androidAppver.
		return ((productPrefixForAppVer != null) && (!productPrefixForAppVer.equals("xiuse"))) ? ((productPrefixForAppVer
				.equals("lehai")) ? androidLehaiAppver : (productPrefixForAppVer
				.equals("haixiu") ? androidHaixiuAppver
				: (productPrefixForAppVer.equals("yujia") ? androidYujiaAppver
						: (productPrefixForAppVer.equals("mifeng") ? androidMifengAppver
								: androidAppver))))
				: androidAppver;
	}

	public Integer getAppShow() {
		return appShow;
	}

	public void setAppShow(Integer appShow) {
		this.appShow = appShow;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
}
