/*
 * Uploads one local file as the body of a single HTTP POST to a given Uri. The constructor stores
 * the target and path and creates the client. run() checks the file, buffers it into the request,
 * executes the post and closes the client afterwards. A missing path, an absent or empty file, or
 * a non-200 reply each surfaces as an IOException.
 */
package com.torreria.android.app.net;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;

public class PIPostClient {

    protected Context mContext;
    protected HttpClient mClient;
    protected Uri mUri;
    private String mPath;

    public PIPostClient(Context context, Uri uri, String file) {
        mPath = file;
        // Post Uri
        mUri = uri;
        // App Context
        mContext = context;
        // Remote Post client
        mClient = PIHttpClient.newInstance("Android");
    }

    public void run() throws IOException {

        HttpPost httpPost = new HttpPost(mUri.toString());

        // Post the data
        if (mPath != null && mPath.length() > 0) {

            // Touchstream file
            File file = new File(mPath);
            if (file.exists() && file.length() > 0) {

                // Create the Post Entity
                InputStreamEntity reqEntity = new InputStreamEntity(
                        new FileInputStream(file), file.length());
                // Wrapping copies the whole stream into memory, so the entity becomes repeatable
                // and the file's size bounds memory use.
                HttpEntity entity = new BufferedHttpEntity(reqEntity);
                httpPost.setEntity(entity);

                // The finally block closes the client on success and on failure alike; the cast
                // assumes mClient is a PIHttpClient.
                try {
                    // Post the Touchstream data with the HTTP client.
                    HttpResponse response = mClient.execute(httpPost);

                    // Check for possible errors or consume entity
                    if (response.getStatusLine().getStatusCode() != 200) {
                        // Only status 200 counts as success; a 201 or 204 reply still throws, with
                        // the code in the message.
                        throw new IOException("Error posting data: "
                                + response.getStatusLine().getStatusCode());
                    } else {
                        // Consume entity
                        response.getEntity().consumeContent();
                    }

                } finally {
                    ((PIHttpClient) mClient).close();
                }

            } else {
                throw new IOException(
                        "Error posting touchstream. Posting empty data.");
            }
        }
        // No touchstream data to post
        else {
            throw new IOException(
                    "Error posting touchstream. No file provided.");
        }

    }

}
