/*
 * Uploads a local photo as the user's profile picture and saves the new image address on the user.
 * doInBackground first asks the services URL bloburlget for an upload address. It then crops the
 * photo to a square, shrinks it to 300 by 300, writes it to the cache and posts it there as a
 * multipart body, returning the servingUrl from the reply. onPostExecute stores that address and
 * the photo's EXIF orientation on the app container's user and starts UpdateUserTask. When the
 * upload returned error, it cancels and finishes the activity instead.
 */
package unnamed;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;

import com.google.common.io.CharStreams;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.image.ExifUtil;
import mobile.alfred.com.alfredmobile.util.image.ShrinkBitmapConverter;
import mobile.alfred.com.ui.SimpleTransparentActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Class to upload a photo to the server in the background.
 */
public class PhotoUploadTask extends AsyncTask<Void, Void, String> {

    SimpleTransparentActivity activity;
    private URI targetUri;
    private String photoPath;

    public PhotoUploadTask(SimpleTransparentActivity activity, String photoPath, URI uri) {
        this.photoPath = photoPath;
        this.activity = activity;
        this.targetUri = uri;
    }

    @Override
    protected String doInBackground(Void... activities) {
        return uploadPhoto(activities);
    }

    protected String uploadPhoto(Void[] activities) {

        HttpClient httpClient = new DefaultHttpClient();
        // The body of this GET is read as plain text and used directly as the address for the
        // upload POST.
        HttpGet httpRequest = new HttpGet(EncryptedConfigLoader.servicesUrl() + "bloburlget");
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream content = httpEntity.getContent();

            StringWriter stringWriter = new StringWriter();
            CharStreams.copy(new InputStreamReader(content, "UTF-8"), stringWriter);
            String newUrl = stringWriter.toString();
            HttpPost request = new HttpPost(newUrl);

            File imageFile = saveScaledPhoto();

            HttpEntity e = MultipartEntityBuilder
                    .create()
                    .addBinaryBody("photo", imageFile, ContentType.create("image/jpeg"), "foto2" +
                            ".jpg")
                    .build();

            request.setEntity(e);

            // The same client sends both requests; the finally block shuts it down after either
            // success or failure.
            HttpResponse response = httpClient.execute(request);
            String jsonString = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = new JSONObject(jsonString);
            String result = jsonObject.getString("servingUrl");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // The literal error is the failure marker that handleUploadResult checks for, compared
        // ignoring case.
        return "error";
    }

    private File saveScaledPhoto() throws IOException {

        ShrinkBitmapConverter shrinkConverter = new ShrinkBitmapConverter(activity);
        Bitmap b = BitmapFactory.decodeFile(photoPath);
        Bitmap out = cropToSquare(b);
        out = Bitmap.createScaledBitmap(out, 300, 300, false);

        // The same cache file name is used each time; the FileOutputStream below truncates it, so
        // each upload overwrites the previous image.
        File file = new File(activity.getCacheDir(), "profilepic");
        file.createNewFile();
        //convert bitmap to byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();

        // write the bytes in file
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        return file;
    }

    /**
     * Cuts the largest centred square from the bitmap. For 400 wide by 300 high: newDimension 300,
     * cropHeight 300, x is (400-300)/2=50 and y is negative so 0, giving a 300 by 300 square
     * starting at (50,0). For 300 by 400 the roles swap: x 0, y 50. cropHeight always equals the
     * shorter side.
     */
    public static Bitmap cropToSquare(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int newDimension = height > width ? width : height;

        int cropHeight = (height > width ? height - (height - width) : height);
        int x = ((width - height) / 2 < 0 ? 0 : (width - height) / 2);
        int y = ((height - width) / 2 < 0 ? 0 : (height - width) / 2);

        return Bitmap.createBitmap(source, x, y, newDimension, cropHeight);
    }

    @Override
    protected void onPostExecute(String value) {
        handleUploadResult(value);
    }

    protected void handleUploadResult(String value) {
        if (!(value.equalsIgnoreCase("error"))) {
            Container appContainer = ((GideonApplication) activity
                    .getApplication()).getContainer();
            User user = appContainer.getUser();
            user.setImageUrl(value);
            try {
                // Orientation is read from the original photo file; if that fails the stack trace
                // is printed and the user update still runs.
                user.setImageOrientation(ExifUtil.getExifOrientation(photoPath));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The updated user is then sent to the server by UpdateUserTask, which also receives
            // the activity.
            new UpdateUserTask(activity, user)
                    .execute();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
