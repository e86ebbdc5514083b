// Stand-in for the NiftyNotification library's Configuration: colours, text gravity and display
// duration of a notice.
package com.gitonway.lee.niftynotification.lib;

import android.view.Gravity;

public class Configuration {
    final String backgroundColor;
    final String textColor;
    final int dispalyDuration;
    final int textGravity;

    private Configuration(Builder builder) {
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        dispalyDuration = builder.dispalyDuration;
        textGravity = builder.textGravity;
    }

    public static class Builder {
        private String backgroundColor = "#FFBDC3C7";
        private String textColor = "#FF000000";
        private int dispalyDuration = 1500;
        private int textGravity = Gravity.CENTER;

        public Builder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setDispalyDuration(int dispalyDuration) {
            this.dispalyDuration = dispalyDuration;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
