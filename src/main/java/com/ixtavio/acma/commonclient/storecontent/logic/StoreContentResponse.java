/*
 * Package-private Jackson binding for a store-content JSON reply, mapping contentId, checksum,
 * contentSize and additionalParams onto annotated fields. The no-arg constructor lets Jackson
 * create the object before filling those fields.
 */
package com.ixtavio.acma.commonclient.storecontent.logic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Ignoring unknown properties lets replies with extra fields deserialize instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class StoreContentResponse {

        
        @JsonProperty("contentId")
        String contentId;

        @JsonProperty("checksum")
        String checksum;

        /**
         * This is a primitive long, so a reply without contentSize leaves 0, not null.
         */
        @JsonProperty("contentSize")
        long contentSize;

        /**
         * This stays null when the reply omits additionalParams; the getter returns this same map,
         * not a copy.
         */
        @JsonProperty("additionalParams")
        HashMap<String, String> additionalParams;

        public StoreContentResponse() {

        }

        /**
         * Keeps the passed map by reference.
         */
        public StoreContentResponse(String contentId, String checksum,
                long contentSize, HashMap<String, String> additionalParams) {
            super();
            this.contentId = contentId;
            this.checksum = checksum;
            this.contentSize = contentSize;
            this.additionalParams = additionalParams;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getChecksum() {
            return checksum;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public long getContentSize() {
            return contentSize;
        }

        public void setContentSize(long contentSize) {
            this.contentSize = contentSize;
        }

        public HashMap<String, String> getAdditionalParams() {
            return additionalParams;
        }

        public void setAdditionalParams(HashMap<String, String> additionalParams) {
            this.additionalParams = additionalParams;
        }

        
    }
