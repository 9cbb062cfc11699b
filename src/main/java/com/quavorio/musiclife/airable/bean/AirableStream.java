/*
 * Decodes one stream entry: its "url" and a nested "codec" object with a name and an int bitrate.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AirableStream extends AirableBaseResponse {


    @SerializedName("url")
    private String url;

    @SerializedName("codec")
    private AirableCodec codec;

    public AirableCodec getCodec() {
        return codec;
    }

    public String getUrl() {
        return url;
    }

    public void setCodec(AirableCodec codec) {
        this.codec = codec;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared as an inner class. bitrate decodes as 0 and name as null when their keys are
     * missing, and an absent "codec" leaves the outer field null.
     */
    public class AirableCodec {

        @SerializedName("name")
        private String name;

        @SerializedName("bitrate")
        private int bitrate;

        public int getBitrate() {
            return bitrate;
        }

        public String getName() {
            return name;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
