/*
 * Checks the advertising-application endpoints end to end as user U001. It covers saving with
 * tenant, channel and operator filled in, reading, updating and deleting by id, a parent and child
 * whose child shows the parent's amount to verify, the page showing which row has a write-off, and
 * the state change that checks the old state and the dealer's quota. Each test uses a fresh dealer
 * code from unique. apply finds that dealer's first listed row.
 */
package cn.com.qj.bff.controller.reb;

import static cn.com.qj.bff.core.router.RouterClient.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

import cn.com.qj.bff.BffTest;

class RebAdApplyConTest extends BffTest {

    static final String URL = "/web/reb/adApply/";

    MockHttpSession session;

    @BeforeEach
    void signIn() throws Exception {
        // Each test signs in again, so the session never carries over between tests.
        session = login("U001");
    }

    JsonNode save(Object... fields) throws Exception {
        // The fields travel as one JSON string in the rebAdApplyDomainStr parameter.
        return call(post(URL + "saveRebAdApply.json").session(session).param("rebAdApplyDomainStr", json(fields)));
    }

    JsonNode apply(String dealerCode) throws Exception {
        return first(post(URL + "queryRebAdApplyPage.json").param("dealerCode", dealerCode));
    }

    JsonNode state(String adApplyCode, String dataState, String oldDataState) throws Exception {
        // The state change is sent without a session and names the application by its code, not by
        // its id.
        return call(post(URL + "updateRebAdApplyState.json").param("adApplyCode", adApplyCode)
                .param("dataState", dataState).param("oldDataState", oldDataState));
    }

    /** A parent application to which the backend gave 80 still to verify, and its child; answers the parent. */
    JsonNode parentAndChild(String dealer) throws Exception {
        // The parent is saved first, so it is the only row when apply reads it back.
        save("dealerCode", dealer, "adOp1", "200");
        JsonNode parent = apply(dealer);
        // Goes straight to the router, outside the web layer, to set the parent's toVerifyAmount
        // to 80.
        routerClient.post("reb.adApply.updateRebAdApply", params("adApplyId", parent.get("adApplyId"), "toVerifyAmount", 80));
        // The child's adOp3 holds the parent's code, which is what links the two.
        save("dealerCode", dealer, "adOp1", "50", "adOp3", parent.get("adApplyCode").asText());
        return parent;
    }

    @Test
    void saveRebAdApplyFillsTenantChannelAndOperator() throws Exception {
        String dealer = unique("D");
        assertTrue(save("dealerCode", dealer, "adOp1", "100").get("success").asBoolean());
        JsonNode saved = apply(dealer);
        // Neither tenant nor channel was sent. Both come from the configured codes.
        assertEquals("T0001", saved.get("tenantCode").asText());
        assertEquals("C0001", saved.get("channelCode").asText());
        // operatorName takes the real name given at login.
        assertEquals("张三", saved.get("operatorName").asText());
    }

    @Test
    void getRebAdApplyShowsTheParentsAmountToVerify() throws Exception {
        String dealer = unique("D");
        parentAndChild(dealer);
        // apply reads the first listed row, which the test takes to be the child saved second.
        String childId = apply(dealer).get("adApplyId").asText();
        // The child reports the parent's 80 as its amount to verify.
        assertEquals(80, call(post(URL + "getRebAdApply.json").param("adApplyId", childId)).get("toVerifyAmount").asInt());
    }

    @Test
    void updateRebAdApplyChangesTheApplicationNamed() throws Exception {
        String dealer = unique("D");
        save("dealerCode", dealer, "adOp1", "100");
        call(post(URL + "updateRebAdApply.json").session(session).param("rebAdApplyDomainStr",
                json("adApplyId", apply(dealer).get("adApplyId").asInt(), "adOp1", "300")));
        assertEquals("300", apply(dealer).get("adOp1").asText());
    }

    @Test
    void deleteRebAdApplyRemovesTheApplicationNamed() throws Exception {
        String dealer = unique("D");
        save("dealerCode", dealer, "adOp1", "100");
        call(post(URL + "deleteRebAdApply.json").param("adApplyId", apply(dealer).get("adApplyId").asText()));
        assertTrue(apply(dealer).isMissingNode());
    }

    @Test
    void queryRebAdApplyPageShowsTheParentsAmountAndTheWriteOff() throws Exception {
        String dealer = unique("D");
        JsonNode parent = parentAndChild(dealer);
        // The write-off names the parent by its code in adOp1.
        call(post("/web/reb/adCancel/saveRebAdApplyCancel.json").session(session).param("rebAdCancelDomainStr",
                json("adOp1", parent.get("adApplyCode").asText(), "currentCancelAmount", 10, "totalAmount", 20)));
        JsonNode list = call(post(URL + "queryRebAdApplyPage.json").param("dealerCode", dealer)).get("list");
        // Row 0 is read as the child, showing the parent's 80 and no write-off. Row 1 is the
        // parent, which carries the write-off id.
        assertEquals(80, list.get(0).get("toVerifyAmount").asInt());
        assertTrue(list.get(0).get("adCancelId").isNull());
        assertTrue(list.get(1).get("adCancelId").isInt());
    }

    @Test
    void updateRebAdApplyStateSubmitsWithinTheQuotaAndChecksTheOldState() throws Exception {
        String dealer = unique("D");
        // Gives the dealer a quota account with upointsNum 100 and extraQuota 20.
        call(post("/web/reb/upoints/saveUpoints.json").param("rebUpointsDomainStr",
                json("memberCode", dealer, "upointsNum", 100, "extraQuota", 20)));
        save("dealerCode", dealer, "adOp1", "110");
        String code = apply(dealer).get("adApplyCode").asText();
        // 110 passes although it exceeds upointsNum 100 alone, so the 20 of extraQuota counts
        // toward it.
        assertTrue(state(code, "1", "0").get("success").asBoolean());
        assertEquals(1, apply(dealer).get("dataState").asInt());
        // Repeating the change from old state 0 fails, because the state is already 1.
        assertFalse(state(code, "1", "0").get("success").asBoolean());
    }

    @Test
    void updateRebAdApplyStateRefusesADealerWithoutEnoughQuota() throws Exception {
        String dealer = unique("D");
        save("dealerCode", dealer, "adOp1", "150");
        String code = apply(dealer).get("adApplyCode").asText();
        // With no quota account for the dealer, the change is refused.
        assertEquals("该客户还未设置额度，不能保存", state(code, "1", "0").get("msg").asText());
        call(post("/web/reb/upoints/saveUpoints.json").param("rebUpointsDomainStr",
                json("memberCode", dealer, "upointsNum", 100, "extraQuota", 20)));
        // 150 exceeds even 100 plus 20, so the change is refused with this message.
        assertEquals("可用额度不足，不能保存", state(code, "1", "0").get("msg").asText());
        // Both refusals left the state at 0.
        assertEquals(0, apply(dealer).get("dataState").asInt());
    }
}
