/*
 * Holds app-wide session and configuration values in one lazily created shared object, reached
 * through getInstance and read or written through plain getters and setters. Several fields serve
 * two roles. The aliased members near the end read or write the same fields as the named
 * accessors, so a write through either one changes what both return. The type-code getters return
 * fixed strings, and getCollectionDocTypeId reuses one of them.
 */
package com.dravedex.sales;

public class AppSettings {

	private int warehouseId;
	private String warehouseCode;
	private String salesmanCode;
	private String serverUrl;
	private String userId;
	private String sessionKey;
	private String branchName;
	private String accountCode;
	private String displayName;
	private int salesmanId;
	private int customerId;
	private double amount;
	private int maxItems;
	private String companyName;
	private int distanceLimit;
	private int routeId;
	private String token ;
	/**
	 * Null until the first getInstance call creates the object.
	 */
	private static AppSettings instance;

	public static boolean debugMode = false;
	/**
	 * Public boxed flag that callers read and write directly, without accessors; it starts false.
	 */
	public Boolean syncEnabled = false;

	/**
	 * Stays -1 until setLastOrderId or setCurrentRowId writes it.
	 */
	private int lastOrderId = -1;
	private int thumbnailSize = 350;
	/**
	 * Private, so getInstance is the only way to get the object. The ids start at -1 and the token
	 * starts empty. The other strings stay null and the other numbers stay 0 until they are set.
	 */
	private AppSettings() {
		//      Initialise variables
		warehouseId = -1;
		routeId = -1;
		customerId = -1;
		salesmanId = -1;
		token = "";
	}

	/**
	 * The first call builds the object and every later call returns that same object, so a value
	 * set anywhere is seen by every caller.
	 */
	public static AppSettings getInstance() {
		if(instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * Each type-code getter returns a fixed string and stores nothing, so repeated calls give the
	 * same text.
	 */
	public String getTypeCode1(){
		return "1";
	}

	public String getTypeCode2(){
		return "2";
	}

	public String getTypeCode4(){
		return "4";
	}

	public String getTypeCode5(){
		return "5";
	}

	public String getTypeCode14(){
		return "14";
	}

	public String getTypeCode20(){
		return "20";
	}

	public String getTypeCode21(){
		return "21";
	}

	public String getTypeCode22(){
		return "22";
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String value) {
		userId = value;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String value) {
		sessionKey = value;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String value) {
		branchName = value;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String value) {
		accountCode = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		displayName = value;
	}

	public int getWarehouseId() {
		return warehouseId;
	}

	public void setWarehouseId(int value) {
		warehouseId = value;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String value) {
		warehouseCode = value;
	}

	public String getSalesmanCode() {
		return salesmanCode;
	}

	public void setSalesmanCode(String value) {
		salesmanCode = value;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String value) {
		serverUrl = value;
	}

	public int getLastOrderId() {
		return lastOrderId;
	}

	public void  setLastOrderId(int value) {
		lastOrderId = value;
	}

	public int getSalesmanId() {
		return salesmanId;
	}

	public void setSalesmanId(int value) {
		salesmanId = value;
	}

	public String getToken() {
		return token;
	}

	public void  setToken(String value) {
		token = value;
	}

	public int getRouteId() {
		return routeId;
	}

	public void  setRouteId(int id) {
		routeId = id;
	}

	public void setCustomerId(int id) {
		customerId = id;
	}

	public double getAmount(){
		return amount;
	}

	public void setAmount(double value) {
		amount = value;
	}

	public int getMaxItems(){
		return maxItems;
	}

	public void setMaxItems(int value) {
		maxItems = value;
	}

	public void setDistanceLimit(int dl) {
		distanceLimit = dl;
	}

	public int getDistanceLimit() {
		return distanceLimit;
	}

	public void setCompanyName(String value){
		companyName = value;
	}

	public String getCompanyName(){
		return companyName;
	}

	// Callers name some values in other ways; each member below reads or writes the field that
	// holds that value: the current customer id is distanceLimit, the current visit id
	// warehouseId, the route list type salesmanId, the opened list row lastOrderId, the tax
	// percent amount.
	public int getCustomerId() {
		return distanceLimit;
	}

	public int getVisitId() {
		return warehouseId;
	}

	public int getRouteType() {
		return salesmanId;
	}

	/**
	 * Writes the same field as setLastOrderId: after setCurrentRowId(5), getLastOrderId() returns
	 * 5.
	 */
	public void setCurrentRowId(int id) {
		lastOrderId = id;
	}

	/**
	 * Writes the field that getAmount returns, replacing any value set through setAmount.
	 */
	public void setTodayTotalAmount(double value) {
		amount = value;
	}

	/**
	 * Returns the same text as getTypeCode4, so the collection document type follows that code.
	 */
	public String getCollectionDocTypeId() {
		return getTypeCode4();
	}

	// The document prefixes of the types 1, 2, 20, 4, 5, 21, 22 and 14, held where the visit
	// screen keeps them (ActivityVisitMain.startVisit).
	public void setSetting1Value(String value) { serverUrl = value; }
	/**
	 * These share fields with the named accessors, so a prefix stored here replaces what those
	 * getters return: after setSetting2Value("A"), getDisplayName() returns "A".
	 */
	public void setSetting2Value(String value) { displayName = value; }
	public void setSetting20Value(String value) { branchName = value; }
	public void setSetting4Value(String value) { companyName = value; }
	public void setSetting5Value(String value) { userId = value; }
	public void setSetting21Value(String value) { accountCode = value; }
	public void setSetting22Value(String value) { warehouseCode = value; }
	public void setSetting14Value(String value) { sessionKey = value; }

}
