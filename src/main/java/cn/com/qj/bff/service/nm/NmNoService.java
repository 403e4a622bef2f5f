/*
 * Asks the backend for the next bill number for a given prefix, type and table within one tenant,
 * and returns that number as a string.
 */
package cn.com.qj.bff.service.nm;

import static cn.com.qj.bff.core.router.RouterClient.params;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import cn.com.qj.bff.core.router.RouterClient;

/**
 * 单据编号
 */
@Service
public class NmNoService {

    @Autowired
    private RouterClient routerClient;

    /** 取该类单据在租户下的下一个编号 */
    public String createMaxBillNumber(String nbbillPrefix, String nbbillType, String nbbillTable, String tenantCode) {
        // Sends the four arguments as one JSON object keyed by their names, and binds the reply
        // JSON to a String.
        return routerClient.call("nm.nbbill.createMaxBillNumber", params("nbbillPrefix", nbbillPrefix,
                "nbbillType", nbbillType, "nbbillTable", nbbillTable, "tenantCode", tenantCode), String.class);
    }
}
