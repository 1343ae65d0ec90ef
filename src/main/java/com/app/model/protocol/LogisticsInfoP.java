/*
 * Pairs the shipment summary of one order product with its tracking steps. The summary lives in
 * the nested LogisticsCompanyInfo, which is read-only like the steps and gives display text rather
 * than codes.
 */
package com.app.model.protocol;

import com.app.model.form.Form;
import com.app.model.protocol.bean.LogisticsInfoB;

import java.util.List;

/**
 * Shipment of an order product: company and track.
 */
public class LogisticsInfoP extends BaseProtocol {
    private LogisticsCompanyInfo order_product;
    private List<LogisticsInfoB> ship_info;

    public LogisticsCompanyInfo getOrder_product() {
        return order_product;
    }

    public List<LogisticsInfoB> getShip_info() {
        return ship_info;
    }

    /**
     * Summary of the carrier, the tracking number and the product icon; ship_status_text is
     * ready-made text with no numeric status beside it.
     */
    public static class LogisticsCompanyInfo extends Form {
        private String product_icon_small;
        private String express_company_name;
        private String express_no;
        private String ship_status_text;

        public String getProduct_icon_small() {
            return product_icon_small;
        }

        public String getExpress_company_name() {
            return express_company_name;
        }

        public String getExpress_no() {
            return express_no;
        }

        public String getShip_status_text() {
            return ship_status_text;
        }
    }
}
