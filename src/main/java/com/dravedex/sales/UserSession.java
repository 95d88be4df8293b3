/*
 * Process-wide holder for the logged-in user's values, reached through getInstance or current.
 * Login code fills it through the setters, and screens read it, for example treating a salesman id
 * of 0 as no session. Many members are alternate names that read or write one shared field, so a
 * write through any setter is seen by every getter aliased to that field.
 */
package com.dravedex.sales;

public class UserSession {
    private static UserSession instance;

    // Currently logged in User
    private String authToken;
    private String sessionDate = "";
    private String userName;
    private int deviceId = 0;
    private String deviceKey = "";
    private String serverUrl = "";
    private String userCode = "";
    private String branchName = "";

    private boolean loggedIn;
    private int territoryId = 0;
    private int salesmanId = 0;
    private int routeId = 0;
    private int companyId = 0;
    private int pendingCount = 0;
    // Login values that have no field above.
    private String fullName = "";
    private String dbInstance = "";
    private String companyName = "";
    private String jobTitle = "";
    private int manualFocAllowed = 0;

    // Restrict the constructor from being instantiated
    private UserSession() {}

    /**
     * Created lazily on first call; each later call returns the same instance until the process
     * ends.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public static UserSession current() { return getInstance(); }

    public String getAuthToken() {
        return authToken;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setAuthToken(String authToken) {this.authToken = authToken; }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setSalesmanId(int salesmanId) {
        this.salesmanId = salesmanId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setTerritoryId(int territoryId) {
        this.territoryId = territoryId;
    }

    public void setSessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public String getSessionDate() {
        return userCode;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public int getSalesmanId() {
        return salesmanId;
    }

    public String getUserCode() { return userCode; }

    public int getTerritoryId() { return territoryId; }

    // Callers name the same values in other ways: each member below reads or writes the field
    // that holds that value. The logged-in user's id lives in salesmanId, the vehicle id in
    // territoryId, the sales code (which keys the document running numbers) in userCode and the
    // login (an e-mail) in userName.
    public void setUserId(int userId) { this.salesmanId = userId; }
    public int getUserId() { return salesmanId; }
    /**
     * Returns the salesman id itself, so 0 means nobody is logged in and any other value is the
     * user's id.
     */
    public int getLoginStatus() { return salesmanId; }
    public int getLoginState() { return salesmanId; }
    public int getCurrentUserId() { return salesmanId; }
    public int getId() { return salesmanId; }
    public int getEmployeeId() { return salesmanId; }
    public int getUserNumber() { return salesmanId; }

    public int getDeviceId() { return deviceId; }

    /**
     * The vehicle id shares territoryId, so setVehicleId and setTerritoryId overwrite each other.
     */
    public void setVehicleId(int vehicleId) { this.territoryId = vehicleId; }
    public int getVehicleId() { return territoryId; }

    public void setUsername(String login) { this.userName = login; }
    public void setLogin(String login) { this.userName = login; }
    public String getUsername() { return userName; }
    public String getEmail() { return userName; }
    /** "" before any user is known, as the login dialogs read its length. */
    public String getLoginName() { return userName == null ? "" : userName; }
    /**
     * Returns the same value as getLoginName, including "" when no user name is set.
     */
    public String getLastUsername() { return getLoginName(); }

    /**
     * Every code-style getter below returns this same userCode value.
     */
    public void setSalesCode(String salesCode) { this.userCode = salesCode; }
    public String getSalesCode() { return userCode; }
    public String getSalesmanCode() { return userCode; }
    public String getCode() { return userCode; }
    public String getNumberPrefix() { return userCode; }
    public String getDocumentPrefix() { return userCode; }
    public String getCompanyCode() { return userCode; }
    public String getStockName() { return userCode; }

    public void setFullName(String fullName) { this.fullName = fullName; }
    /**
     * A first name overwrites fullName, so after setFirstName, getSalesmanName returns just that
     * first name.
     */
    public void setFirstName(String firstName) { this.fullName = firstName; }
    public String getSalesmanName() { return fullName; }
    public String getFirstName() { return fullName; }
    /** The session keeps the whole name in fullName, so there is no separate last name. */
    public String getLastName() { return ""; }

    public void setDbInstance(String dbInstance) { this.dbInstance = dbInstance; }
    public String getDeviceCode() { return dbInstance; }
    /**
     * getDeviceCode, getSessionId and getUserKey all return the value given to setDbInstance.
     */
    public String getSessionId() { return dbInstance; }
    /** Names the user's folder of print templates on the web service. */
    public String getUserKey() { return dbInstance; }

    public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
    public String getSalesLabel() { return jobTitle; }

    public void setCompanyName(String companyName) { this.companyName = companyName; }
    /**
     * getCompanyId and getDistributorId both return the id given to setCompanyId.
     */
    public int getCompanyId() { return companyId; }
    public int getDistributorId() { return companyId; }

    public void setManualFocAllowed(int allowed) { this.manualFocAllowed = allowed; }
    /**
     * Both setters write manualFocAllowed.
     */
    public void setGfid(int allowed) { this.manualFocAllowed = allowed; }

    /**
     * Returns the value given to setSessionDate.
     */
    public String getDate() { return sessionDate; }
    /**
     * Returns this same singleton, not a copy.
     */
    public UserSession getCurrentSession() { return this; }
}
