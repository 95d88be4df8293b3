package com.dravedex.sales;

/**
 * Process-wide holder of the logged-in session. Values live only in this object's memory and
 * return to their defaults when the process restarts.
 */
public class UserSession {
    private static UserSession instance;

    // Currently logged in User
    private String authToken;
    private String sessionDate = "";
    private String userName;
    private String deviceId = "";
    private String deviceKey = "";
    private String serverUrl = "";
    private String userCode = "";
    private String branchName = "";

    private boolean loggedIn;
    /**
     * Ids default to 0. Screens treat a salesman id of 0 as no active session and close themselves
     * in onResume.
     */
    private int territoryId = 0;
    private int salesmanId = 0;
    private int routeId = 0;
    private int companyId = 0;
    private int pendingCount = 0;

    // Restrict the constructor from being instantiated
    private UserSession() {}

    /**
     * Lazily creates the single instance on first call. The null check has no locking.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Returns null until setAuthToken is called. The token and userName start as null, while the
     * other strings start as "".
     */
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

    public void setDeviceId(String deviceId) {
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
        return sessionDate;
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
}
