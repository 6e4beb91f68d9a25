package app.quiz.model;

/**
 * The descriptive data of a bank: ids, licensing, server addresses, images, links and UI labels.
 */
public class BankMetaData {
	private String bankid;
	private String bankname;
	private String bankpublickey;
	private boolean licensed;
	private boolean onlinelicensing;
	private String licenseparams;
	private String licenseurl;
	private String licenseurlalt;
	private String companyurl;
	private int imageid = -1;
	private int bigimageid = -1;
	private String serverurl;
	private String chatserverurl;
	private String qidPrefix;
	private String urls;
	private String studyrefs;
	private String sectionLabel = "Exam Objective";
	private String toughnessLabel = "Difficulty Level";

	public BankMetaData() {
	}

	/** The bank's id; licences and user data are bound to it. */
	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	/** Base64 RSA public key that licence keys of a licensed bank are verified with. */
	public String getBankpublickey() {
		return bankpublickey;
	}

	public void setBankpublickey(String bankpublickey) {
		this.bankpublickey = bankpublickey;
	}

	/** A licensed bank needs a licence key. */
	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public boolean isOnlinelicensing() {
		return onlinelicensing;
	}

	public void setOnlinelicensing(boolean onlinelicensing) {
		this.onlinelicensing = onlinelicensing;
	}

	/** Fields of the online licence form: "Label=tooltip<default>;...". */
	public String getLicenseparams() {
		return licenseparams;
	}

	public void setLicenseparams(String licenseparams) {
		this.licenseparams = licenseparams;
	}

	public String getLicenseurl() {
		return licenseurl;
	}

	public void setLicenseurl(String licenseurl) {
		this.licenseurl = licenseurl;
	}

	/** Licence page or mailto: address. */
	public String getLicenseurlalt() {
		return licenseurlalt;
	}

	public void setLicenseurlalt(String licenseurlalt) {
		this.licenseurlalt = licenseurlalt;
	}

	public String getCompanyurl() {
		return companyurl;
	}

	public void setCompanyurl(String companyurl) {
		this.companyurl = companyurl;
	}

	/** Small bank image, -1 = none. */
	public int getImageid() {
		return imageid;
	}

	public void setImageid(int imageid) {
		this.imageid = imageid;
	}

	/** Big bank image, -1 = none. */
	public int getBigimageid() {
		return bigimageid;
	}

	public void setBigimageid(int bigimageid) {
		this.bigimageid = bigimageid;
	}

	/** Discussion and score server. */
	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getChatserverurl() {
		return chatserverurl;
	}

	public void setChatserverurl(String chatserverurl) {
		this.chatserverurl = chatserverurl;
	}

	/** Prefix of the qids, followed by one separator character. */
	public String getQidPrefix() {
		return qidPrefix;
	}

	public void setQidPrefix(String qidPrefix) {
		this.qidPrefix = qidPrefix;
	}

	/** One URL a line, "title|url" or just the url. */
	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

	/** One study reference a line. */
	public String getStudyrefs() {
		return studyrefs;
	}

	public void setStudyrefs(String studyrefs) {
		this.studyrefs = studyrefs;
	}

	/** UI name of a section. */
	public String getSectionLabel() {
		return sectionLabel;
	}

	public void setSectionLabel(String sectionLabel) {
		this.sectionLabel = sectionLabel;
	}

	/** UI name of a toughness level. */
	public String getToughnessLabel() {
		return toughnessLabel;
	}

	public void setToughnessLabel(String toughnessLabel) {
		this.toughnessLabel = toughnessLabel;
	}
}
