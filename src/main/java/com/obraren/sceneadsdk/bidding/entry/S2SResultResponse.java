/*
 * Holds the bid-token reply that fastjson fills from the server JSON: the token, the seat bids
 * with prices and win and loss callback URLs, and the nbr field. Each field follows its @JSONField
 * key, so "token" lands in s2sToken.
 */
package com.obraren.sceneadsdk.bidding.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class S2SResultResponse {

    /**
     * eg: adwar7d4b69e-dc11-41fe-b89a-fdf35a3965a8
     *
     * 语聚S2S token
     */
    @JSONField(name = "token")
    public String s2sToken;

    /**
     * 竞价结果
     */
    @JSONField(name = "seatbid")
    public List<S2SResultResponse.Seatbid> seatbid;

    /**
     * The "nbr" key is kept as a raw string, with no parsing.
     */
    @JSONField(name = "nbr")
    public String nbr;

    /**
     * 竞价结果
     */
    public static class Seatbid {

        /**
         * 竞价结果
         */
        @JSONField(name = "bid")
        public List<Bid> bid;

        /**
         * Price arrives as a string such as "1.05" and is not converted to a number here.
         */
        public static class Bid {
            /**
             * eg: 1.05
             *
             * 竞价的结果
             */
            @JSONField(name = "price")
            public String price;

            /**
             * 竞价成功时的回调url
             */
            @JSONField(name = "nurl")
            public String nurl;

            /**
             * 竞价失败时的回调url
             */
            @JSONField(name = "lurl")
            public String lurl;
        }
    }

}
