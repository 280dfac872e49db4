/*
 * Reads a whole stream as UTF-8 text in 1024-char chunks, closes the stream, and parses the text
 * with Gson into a list of Channel objects.
 */
package com.bratador.streamingplayer.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratador.streamingplayer.model.Channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

public class FileUtil {

    public static List<Channel> getChannelList(InputStream inputStream) {

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {

        } finally {
            try {
                // The stream is closed in finally, so it is closed even when decoding or reading
                // fails partway.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String json = writer.toString();

        // The anonymous TypeToken subclass keeps the generic List<Channel> type for Gson. If a
        // read fails, parsing still runs on whatever text was collected before the failure.
        return new Gson().fromJson(json, new TypeToken<List<Channel>>() {
        }.getType());
    }
}
