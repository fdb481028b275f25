package com.obraren.sceneadsdk.bidding.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

// 仅作为接口request 数据结构

public class S2SRequest {

    /**
     * eg: 9e96dbf6-1f9b-466c-ab5e-f23f55beedb6
     *
     * 此请求的唯一标识
     */
    @JSONField(name = "id")
    public String id;

    /**
     * eg: [CNY]
     *
     * 广告主可以接受的货币，现支持 CNY。
     */
    @JSONField(name = "cur")
    public List<String> cur;

    /**
     * eg: [{"id":"1","bidfloorcur":"CNY","video":{}}]
     *
     * 对象的集合 与每个请求中的曝光相关的信息
     */
    @JSONField(name = "imp")
    public List<Imp> imp;

    /**
     * 与广告流量相关的移动应用信息
     */
    @JSONField(name = "app")
    public App app;

    /**
     * 与移动设备的详细信息
     */
    @JSONField(name = "device")
    public Device device;

    /**
     *
     * 扩展字段
     */
    @JSONField(name = "ext")
    public Ext ext;

    /**
     * 每个请求中包含的每个展示位置的对象
     */
    public static class Imp {

        /**
         * eg:1
         *
         * 在此请求中唯一曝光的id(e.g., "1").
         */
        @JSONField(name = "id")
        public String id;

        /**
         * eg: [CNY]
         *
         * 广告主可以接受的货币，现支持 CNY。
         */
        @JSONField(name = "bidfloorcur")
        public String bidfloorcur;

        /**
         * eg: {"h":1920,"w":1080}
         *
         * 对象用于指定静态的图像、文字、视频贴片广告样式,激励视频或开屏视频广告位时必填，而且必须为真实值
         */
        @JSONField(name = "video")
        public Video video;

        /**
         * 广告开发者在自己开发者后台填写的广告位ID。比如代码广告位id 3877176、激励视频广告位id 22573、自渲染广告位id 66444。
         */
        @JSONField(name = "tagid")
        public String tagid;


        /**
         * maxduration and minduration are Integer, so left null they are omitted from the JSON. h
         * and w are int, so they are always sent, 0 if unset. S2SNetController fills only h and w,
         * from the app screen size.
         */
        public static class Video {

            /**
             * 最大持续时间，以秒为单位
             */
            @JSONField(name = "maxduration")
            public Integer maxduration;
            /**
             * eg: 10
             *
             * 最小持续时间，以秒为单位 激励视频不少于 5秒，开屏视频不少于 3秒
             */
            @JSONField(name ="minduration")
            public Integer minduration;
            /**
             * eg: 1920
             *
             * 广告高度
             */
            @JSONField(name = "h")
            public int h;
            /**
             * eg: 1080
             *
             * 广告宽度
             */
            @JSONField(name = "w")
            public int w;
        }
    }

    /**
     * 与广告流量相关的移动应用信息
     */
    public static class App {

        /**
         * eg: 18f8314a80b1
         *
         * 开发者语聚的语聚Id
         */
        @JSONField(name = "id")
        public String id;

        /**
         * eg: com.heytap.browser
         *
         * 开发者应用包名
         */
        @JSONField(name = "bundle")
        public String bundle;

        /**
         * 开发者应用名称
         */
        @JSONField(name = "name")
        public String name;

    }

    /**
     * 与移动设备的详细信息
     */
    public static class Device {

        /**
         * eg: iPhone;CPUiPhoneOS10_3_3likeMacOSX
         *
         * 浏览器用户代理支持
         */
        @JSONField(name = "ua")
        public String ua;

        /**
         * S2SNetController sets only country here ("CN"), so lat and long stay null and are
         * omitted. The longitude field is written as "long", a reserved word in Java. Of the other
         * Device fields, ip and ipv6 are left null. os defaults to
         * "Android" even before it is set. w, h and connectiontype are primitives and are always
         * written. The top-level id and cur, the Video durations, the device timeZone, and the Ext
         * version and capability flags are not filled by S2SNetController either, so they stay
         * null and are omitted. Only buyer_id is set.
         */
        @JSONField(name = "geo")
        public Geo geo;

        /**
         * 设备IPv4的地址， 以IPv4格式显示
         */
        @JSONField(name = "ip")
        public String ip;

        /**
         * 设备的IPv6地址
         */
        @JSONField(name = "ipv6")
        public String ipv6;

        /**
          * 设备类型
         * 1=android,
         * 2=ios,
         * 3= windows phone,
         * TV装置,
         * (e.g., "iPhon4,2")
          */
        @JSONField(name = "devicetype")
        public String devicetype;

        /**
         * eg: apple
         *
         * 设备制造商（例如，“ Samsung”）
         */
        @JSONField(name = "make")
        public String make;

        /**
         * eg: iphone4s
         *
         * 设备型号（例如“ iPhone”）
         */
        @JSONField(name = "model")
        public String model;

        /**
         * eg: android
         *
         * 设备操作系统
         */
        @JSONField(name = "os")
        public String os = "Android";

        /**
         * eg: 3.2.1
         *
         * 设备操作系统版本
         */
        @JSONField(name = "osv")
        public String osv;

        /**
         * 语言（例如'zh'）
         */
        @JSONField(name = "language")
        public String language;

        /**
         * 设备屏幕宽度（以像素为单位）
         */
        @JSONField(name = "w")
        public int w;

        /**
         * 设备屏幕高度（以像素为单位）
         */
        @JSONField(name = "h")
        public int h;

        /**
         * 连接类型
         * 0,未知
         * 1,Ethernet
         * 2,WIFI
         * 3,蜂窝网络—类型未知
         * 4,2G
         * 5,3G
         * 6,4G
         */
        @JSONField(name = "connectiontype")
        public int connectiontype;

        /**
         * 广告主跟踪标识
         */
        @JSONField(name = "ifa")
        public String ifa;

        /**
         * 扩展字段
         */
        @JSONField(name = "ext")
        public Ext ext;

        /**
         * 地理位置
         */
        public static class Geo {

            /**
             * eg: CN
             *
             * 国家代码
             */
            @JSONField(name = "country")
            public String country;

            /**
             * eg: "39.977638"
             *
             * 地理纬度值
             */
            @JSONField(name = "lat")
            public String lat;

            /**
             * eg: "116.342828"
             *
             * 地理经度值
             */
            @JSONField(name = "long")
            public String longitude;

        }

        /**
         * 扩展字段
         */
        public static class Ext {

            /**
             * 设备的oaid
             */
            @JSONField(name = "oaid")
            public String oaid;

            /**
             *
             * 设备的android_id ,di须保证是字符串格式
             */
            @JSONField(name = "android_id")
            public String androidId;
            /**
             * eg: "GMT"
             *
             * 时区
             */
            @JSONField(name = "time_zone")
            public String timeZone;
        }
    }

    /**
     * 扩展字段
     */
    public static class Ext {

        /**
         * eg: v1.0.0
         *
         * 语聚js 版本
         */
        @JSONField(name = "opensdk_ver")
        public String opensdkVer;

        /**
         * eg: baiduId
         *
         * 语聚id
         */
        @JSONField(name = "buyer_id")
        public String buyerId;

        /**
         * eg: true
         *
         * 微信是否安装
         */
        @JSONField(name = "wx_installed")
        public Boolean wxInstalled;

        /**
         * eg: true
         *
         * 是否支持H265渲染
         */
        @JSONField(name = "support_h265")
        public Boolean supportH265;


        /**
         * 是否支持开屏摇一摇广告
         */
        @JSONField(name = "support_splash_zoomout")
        public Boolean supportSplashZoomout;

    }


}
