package com.dravedex.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The holders stand under several names; each name must read the state the screens write.
 */
public class SessionHoldersTest {

    @Test
    public void loginValuesAreWhatTheSessionGatesAndNumberingRead() {
        UserSession session = UserSession.getInstance();
        session.setUserId(0);
        // No user: the screens' onResume gates see 0 and close.
        assertEquals(0, session.getLoginStatus());
        assertEquals(0, session.getSalesmanId());

        // The login screen stores the user row's id through setUserId.
        session.setUserId(42);
        assertEquals(42, session.getSalesmanId());
        assertEquals(42, session.getUserId());
        assertEquals(42, session.getLoginStatus());
        assertEquals(42, session.getLoginState());
        assertEquals(42, SessionUser.getInstance().getUserId());
        assertEquals(42, AppSession.getInstance().getUserId());
        session.setUserId(0);

        // The numbering screens key the document running numbers on the login's sales code.
        session.setSalesCode("S01");
        assertEquals("S01", session.getSessionDate());
        assertEquals("S01", session.getNumberPrefix());
        assertEquals("S01", session.getCompanyCode());
    }

    @Test
    public void visitStateWrittenToAppSettingsIsReadUnderItsOtherNames() {
        AppSettings settings = AppSettings.getInstance();
        assertSame(settings, SalesOrderState.getInstance());
        assertSame(settings, SessionData.getInstance());

        // The customer screen keeps the shop's customer id, the visit screen the new visit id.
        settings.setDistanceLimit(1203);
        settings.setWarehouseId(88);
        assertEquals(1203, SalesOrderState.getInstance().getCustomerId());
        assertEquals(88, SalesOrderState.getInstance().getVisitId());
        assertEquals(88, SessionData.getInstance().getWarehouseId());

        // Login stores the document prefixes in the same order as the visit screen does:
        // type 14 (asset numbers) is the session key.
        settings.setSetting14Value("AS");
        assertEquals("AS", SessionData.getInstance().getSessionKey());
    }
}
