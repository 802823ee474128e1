package net.vallara.common.analytics.attribution;

import android.content.Context;

import com.tormerio.commons.log.Logger;

import org.json.JSONObject;

/**
 * The app's install attribution: starts AppsFlyer tracking and gives the install info it stored.
 */
public class AttributionRecord {

    /**
     * Registers for AppsFlyer's conversion data and starts tracking.
     */
    public static void init(Context context) {
        AppsFlyerPublisher.init(context);
        AppsFlyerPublisher.startTracking();
    }

    static void notifyInstallInfoLoaded() {
        Logger.info("AttributionRecord", "install info loaded");
    }

    /**
     * Attribution of one install; defaults until a payload was stored.
     */
    public static class Data {
        public enum Gender {FEMALE, MALE, UNKNOWN}

        public enum OrganicType {NON_ORGANIC, ORGANIC, UNKNOWN}

        private OrganicType organicType = OrganicType.UNKNOWN;
        private String mediaSource = "";
        private String campaignId = "";
        private String campaign = "";
        private String agency = "";
        private String age = "unknown";
        private Gender gender = Gender.UNKNOWN;
        private String adId = "";
        private String adset = "";
        private String adsetId = "";
        private JSONObject rawJson;
        private boolean isDefault = true;

        public void setOrganicType(OrganicType organicType) {
            this.organicType = organicType;
        }

        public void setMediaSource(String mediaSource) {
            this.mediaSource = mediaSource;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public void setCampaign(String campaign) {
            this.campaign = campaign;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setAdset(String adset) {
            this.adset = adset;
        }

        public void setAdsetId(String adsetId) {
            this.adsetId = adsetId;
        }

        public void setRawJson(JSONObject rawJson) {
            this.rawJson = rawJson;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public OrganicType getOrganicType() {
            return organicType;
        }

        public String getMediaSource() {
            return mediaSource;
        }

        public String getAdset() {
            return adset;
        }

        @Override
        public String toString() {
            return "Data{" + organicType + ", media=" + mediaSource + ", campaign=" + campaign + "(" + campaignId
                    + "), agency=" + agency + ", adset=" + adset + "(" + adsetId + "), ad=" + adId + ", age=" + age
                    + ", gender=" + gender + ", raw=" + rawJson + "}";
        }
    }
}
