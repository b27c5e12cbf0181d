/*
 * Carries one print job from the JSON body of POST /print, through the service's queue, into the
 * pipe-delimited string handed to the printing side.
 */
package com.veldaro.www.entity;

public class PrintMessage {
        /**
         * Key of the in-flight map and part of the image file name; a later job with the same id
         * replaces the earlier in-flight entry.
         */
        private  String printId;
        private  String data;
        private  String printName;
        /**
         * Template name; if it does not end in "_v" plus digits, storeMessage replaces it with the
         * newest versioned name found in the template directory.
         */
        private  String tmplate;
        /**
         * Sent only in the job string; the callback's state is a separate boolean.
         */
        private  int    state;
        private  int    printCount;
        /**
         * Echoed back as opType in the callback URL.
         */
        private  int    optype;


        public String getPrintId() {
            return printId;
        }

        public void setPrintId(String printId) {
            this.printId = printId;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPrintName() {
            return printName;
        }

        public void setPrintName(String printName) {
            this.printName = printName;
        }

        public String getTmplate() {
            return tmplate;
        }

        public void setTmplate(String tmplate) {
            this.tmplate = tmplate;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getPrintCount() {
            return printCount;
        }

        public void setPrintCount(int printCount) {
            this.printCount = printCount;
        }

        public int getOptype() {
            return optype;
        }

        public void setOptype(int optype) {
            this.optype = optype;
        }

        @Override
        public String toString() {
                return "PrintMessage{" +
                        "printId='" + printId + '\'' +
                        ", data='" + data + '\'' +
                        ", printName='" + printName + '\'' +
                        ", tmplate='" + tmplate + '\'' +
                        ", state=" + state +
                        ", printCount=" + printCount +
                        ", optype=" + optype +
                        '}';
        }
    }
