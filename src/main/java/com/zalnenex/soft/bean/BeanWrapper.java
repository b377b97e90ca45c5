package com.zalnenex.soft.bean;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.util.Date;

/**
 * The envelope of every response: code 0 is success, 400 means not logged in. data is the
 * payload, and systime is the server time of the reply.
 */
public class BeanWrapper<T> {

    public int code;
    public String msg;
    public T data;
    /**
     * Sent by the server as epoch milliseconds (a JSON number), so it is read through
     * EpochMillisAdapter instead of Gson's default Date adapter, which only parses date strings.
     */
    @JsonAdapter(EpochMillisAdapter.class)
    public Date systime;

    public String getMsg() {
        return msg;
    }

    public Date getSystime() {
        return systime;
    }

    /**
     * Reads and writes a Date as a long of epoch milliseconds. JSON null stays null.
     */
    public static class EpochMillisAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new Date(in.nextLong());
        }
    }
}
