/*
 * Controls a networked media player by posting UPnP SOAP actions to its AVTransport,
 * RenderingControl and ContentDirectory control paths, and finds players with SSDP multicast
 * search. Every command goes through sendCommand, which wraps an action body in a SOAP envelope,
 * posts it to the stored ip and port, and returns the reply as one line of text, or null on
 * failure. Simple actions report OK! or ERROR!, either by comparing that reply with an expected
 * envelope or by scanning it for errorCode. Queries pull values out with DOM parsing or substring
 * searches. Discovery in getPlayersIp repeats an M-SEARCH, reads each responder's device
 * description over HTTP and reports new players through an Android Handler. All network calls
 * block the calling thread.
 */
package mobile.alfred.com.alfredmobile.localapi.sonos;

import android.net.Uri;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.alfredmobile.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.SmartDevice;
import unnamed.SongItem;
import unnamed.XmlTextCleaner;

/**
 * Each instance addresses one player through _ip and _port. The discovery code also creates
 * short-lived instances only to carry a found player's fields before copying them into a
 * SmartDevice.
 */
@SuppressWarnings("ALL")
public class SonosApi {
    /**
     * Host and port of the player. Every request URL in sendCommand and getUid is built from these
     * two, so both must be set before any command is sent.
     */
    private String _ip;
    private String _port;
    /**
     * _room and _displayName come from the roomName and displayName tags of the device description
     * during discovery, and are read back by toString and the discovery code.
     */
    private String _room;
    private String _displayName;
    /**
     * Gate for getPlayersIp: each loop pass asks this task whether to go on, so it must be set
     * with setDiscoveryTask before discovery runs.
     */
    private SonosDiscoveryTask discoveryTask;
    /**
     * Device id without its uuid: prefix; when it is set, getUid returns it without a network
     * request.
     */
    private String uid;
    public SonosApi(String ip, String port) {
        _ip = ip;
        _port = port;
    }

    /**
     * Leaves ip and port null; set them through set_ip and set_port before issuing commands.
     */
    public SonosApi(){}

    /**
     * Sends AVTransport Play on instance 0 at speed 1. Success is a case-insensitive match of the
     * whole reply against the bare PlayResponse envelope. Because sendCommand joins reply lines
     * with no separator, a reply spread over several lines still matches. Any extra element or
     * attribute gives ERROR!, and so does a null reply, which is first turned into an empty
     * string.
     */
    public String play() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Play";
        String body = "<u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Play>";

        String res = sendCommand(cmd,act,body);
        Log.d("SonosApi Play",""+res);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:PlayResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:PlayResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }

    /**
     * Switches the transport to the player's queue, jumps to a track and starts playback, stopping
     * at the first step whose reply is null. The queue URI is x-rincon-queue: plus id plus #0.
     * index is zero-based while the TRACK_NR seek target is one-based, so index 0 seeks to track 1
     * and index 4 seeks to track 5. The first two steps accept any non-null reply, and the
     * returned value is play()'s OK! or ERROR!.
     */
    public String playQueue(int index,String id){
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI";
        String body =String.format("<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><CurrentURI>%s</CurrentURI><CurrentURIMetaData></CurrentURIMetaData></u:SetAVTransportURI>","x-rincon-queue:"+id+"#0");
        String res = sendCommand(cmd,act,body);
        Log.d("response first",""+res);
        if(res == null){
            return "ERROR!";
        }
        String act2 = "urn:schemas-upnp-org:service:AVTransport:1#Seek";
        String body2 = String.format("<u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Unit>TRACK_NR</Unit><Target>%s</Target></u:Seek>",index+1);
        res = sendCommand(cmd,act2,body2);
        Log.d("response seek",""+res);
        if(res == null){
            return "ERROR!";
        }
        res = play();
        return res;

    }



    /**
     * Sets the transport URI and inserts metadata as is, so metadata must already be escaped for
     * embedding inside the SOAP body. play() is sent only when the reply matches the exact
     * SetAVTransportURIResponse envelope, and the return value reflects the URI step alone.
     */
    public String playURI(String uri,String metadata){
        Log.d("TAGPRINT","play uri "+uri);
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI";
        String body = String.format("<u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><CurrentURI>%s</CurrentURI><CurrentURIMetaData>%s</CurrentURIMetaData></u:SetAVTransportURI>",uri,metadata);
        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetAVTransportURIResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:SetAVTransportURIResponse></s:Body></s:Envelope>")){
            String res2 = play();
            return "OK!";
        }else{
            return "ERROR!";
        }
    }

    /**
     * Builds DIDL-Lite metadata for a song and appends it to the queue with AddURIToQueue. It
     * returns the first enqueued track number as text, or the raw reply when that tag is absent,
     * or null on failure. song_type picks the item id, parent id and class, and an unrecognised
     * type leaves all three empty. country, song_type and songItem's uri and title are all
     * dereferenced, so none may be null.
     */
    public String addToQueue(SongItem songItem,String song_type,String country){

        // Service number written into the desc element as SA_RINCON<n>_X_#Svc<n>-0-Token. Country
        // text containing europe, in any case, switches it.
        int service_id = 3079;
        if(country.toLowerCase().contains("europe")){
            service_id = 2311;
        }



        String uid = "";
        String parentID = "";
        String className = "";
        // Track type: the URI prefix up to the track id is stripped, and the rest is appended to a
        // fixed header that writes its colons as %3a.
        if(song_type.equalsIgnoreCase("spotify_track")){
            uid = "00032020spotify%3atrack%3a"+songItem.getUri().replace("x-sonos-spotify:spotify:track:", "");
            parentID = "0006206";
            className = "object.item.audioItem.musicTrack";
        }
        // Playlist type: the id is a fixed header plus the URI with every colon written as %3a.
        // The parent id uses the lower-cased title cut before the first & and then trimmed. For
        // the title Rock & Roll the cut gives Rock with a trailing space, trimmed to rock, so
        // parentID is 00020000playlist:rock. The title Chill Mix becomes 00020000playlist:chill
        // mix, keeping its inner space.
        if(song_type.equalsIgnoreCase("spotify_playlist")){
            uid = "0006206c"+songItem.getUri().replace(":","%3a");
            if(songItem.getSongTitle().contains("&")){
                parentID = "00020000playlist:"+songItem.getSongTitle().substring(0,songItem.getSongTitle().indexOf("&")).replace("&", "").trim().toLowerCase();
            }else{
                parentID = "00020000playlist:"+songItem.getSongTitle().toLowerCase();
            }
            className = "object.container.playlistContainer";
        }
        Log.d("service",""+song_type);
        // The album type follows the playlist rule with a different header, album: in the parent
        // id and the musicAlbum class.
        if(song_type.equalsIgnoreCase("spotify_album")){
            uid = "0004206c"+songItem.getUri().replace(":","%3a");
            if(songItem.getSongTitle().contains("&")){
                parentID = "00020000album:"+songItem.getSongTitle().substring(0,songItem.getSongTitle().indexOf("&")).replace("&", "").trim().toLowerCase();
            }else{
                parentID = "00020000album:"+songItem.getSongTitle().toLowerCase();
            }
            className = "object.container.album.musicAlbum";
        }

        String body1 = "";
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#AddURIToQueue";

        // Drops that query suffix if the song URI carried it, so it does not reach the item id or
        // the container URI built from uid.
        uid = uid.replace("?sid=9&amp;flags=32","");
        //Parse title
        String songTitle = songItem.getSongTitle().replace("&", "&amp;");


        // The title's & was already turned into &amp; so it is valid inside the DIDL; the two %s
        // slots take uid and that title.
        String curr_metadata = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:r=\"urn:schemas-rinconnetworks-com:metadata-1-0/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item id=\"%s\" parentID=\""+parentID+"\" restricted=\"true\"><dc:title>%s</dc:title><upnp:class>"+className+"</upnp:class><desc id=\"cdudn\" nameSpace=\"urn:schemas-rinconnetworks-com:metadata-1-0/\">SA_RINCON"+service_id+"_X_#Svc"+service_id+"-0-Token</desc></item></DIDL-Lite>";
        curr_metadata = String.format(curr_metadata,uid,songTitle);
        // Escapes the whole DIDL document so it travels as text inside EnqueuedURIMetaData rather
        // than as nested XML. The title's &amp; becomes &amp;amp; here; once the device unescapes
        // the SOAP text, the DIDL again holds &amp;.
        curr_metadata = stringToHTMLEntities(curr_metadata);
        // The local type enqueues its URI with empty metadata, replacing the escaped DIDL built
        // above.
        if(song_type.equalsIgnoreCase("local")){
            curr_metadata = "";
        }

        // Playlists and albums are enqueued as a container URI built from uid; every other type
        // enqueues the song's own URI.
        if(song_type.equalsIgnoreCase("spotify_playlist") || song_type.equalsIgnoreCase("spotify_album")){
            body1 = String.format("<u:AddURIToQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><EnqueuedURI>%s</EnqueuedURI><EnqueuedURIMetaData>%s</EnqueuedURIMetaData><DesiredFirstTrackNumberEnqueued>0</DesiredFirstTrackNumberEnqueued><EnqueueAsNext>0</EnqueueAsNext></u:AddURIToQueue>","x-rincon-cpcontainer:"+uid,curr_metadata);
        }else{
            body1 = String.format("<u:AddURIToQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><EnqueuedURI>%s</EnqueuedURI><EnqueuedURIMetaData>%s</EnqueuedURIMetaData><DesiredFirstTrackNumberEnqueued>0</DesiredFirstTrackNumberEnqueued><EnqueueAsNext>0</EnqueueAsNext></u:AddURIToQueue>",songItem.getUri(),curr_metadata);
        }
        Log.d("body",song_type+" "+body1);

        String res = sendCommand(cmd,act,body1);
        Log.d("ADD TO QUEUE RES",""+res);
        // Cuts the number out of the reply. For
        // ...<FirstTrackNumberEnqueued>7</FirstTrackNumberEnqueued>... the first substring starts
        // at the opening tag and the second stops before the closing tag. Removing the opening tag
        // then leaves 7.
        if(res != null && res.contains("<FirstTrackNumberEnqueued>")){
            String str = res.substring(res.indexOf("<FirstTrackNumberEnqueued>"));
            res = str.substring(0,str.indexOf("</FirstTrackNumberEnqueued>")).replace("</FirstTrackNumberEnqueued>","").replace("<FirstTrackNumberEnqueued>","");
        }
        Log.d("NUM_TRACK",""+res);
        return res;
    }


    /**
     * Empties the queue with RemoveAllTracksFromQueue. The reply is only logged, so the result is
     * OK! whatever comes back, including null.
     */
    public String clearQueue(){
        String body1 = String.format("<u:RemoveAllTracksFromQueue xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:RemoveAllTracksFromQueue>");
        Log.d("body",body1);
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#RemoveAllTracksFromQueue";
        String res = sendCommand(cmd,act,body1);
        Log.d("remove TO QUEUE RES",""+ res);
        return "OK!";
    }

    /**
     * Escapes text for embedding in XML or HTML. Quote, ampersand, angle brackets and apostrophe
     * become entities, and characters from 160 up become decimal references, so é is written as
     * &#233;. Everything else below 160 is copied, and null yields an empty string.
     */
    public static String stringToHTMLEntities(String str) {
        if (str == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(str.length());
        // true if last char was blank
        boolean lastWasBlankChar = false;
        int len = str.length();
        char c;

        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            // Runs of blanks alternate a plain space and &#160;. Trace for a, three blanks, b: the
            // first blank appends a space and sets the flag, the second appends &#160; and clears
            // it, and the third appends a space again, giving a &#160; b.
            if (c == ' ') {
                // blank gets extra work,
                // this solves the problem you get if you replace all
                // blanks with &nbsp;, if you do that you loss
                // word breaking
                if (lastWasBlankChar) {
                    lastWasBlankChar = false;
                    sb.append("&#160;");
                } else {
                    lastWasBlankChar = true;
                    sb.append(' ');
                }
            } else {
                // Any non-blank character resets the flag, so the next blank is written as a plain
                // space.
                lastWasBlankChar = false;
                // HTML Special Chars
                if (c == '"')
                    sb.append("&quot;");
                else if (c == '&')
                    sb.append("&amp;");
                else if (c == '<')
                    sb.append("&lt;");
                else if (c == '>')
                    sb.append("&gt;");
                else if (c == 'n')
                    sb.append("n");
                else if (c == '\'')
                    sb.append("&#39;");
                else {
                    // Masks the char to its unsigned 16-bit code unit value, which both the 160
                    // threshold and the reference number use.
                    int ci = 0xffff & c;
                    if (ci < 160) {
                        // below 160: appended as is
                        sb.append(c);
                    } else {
                        // otherwise written as a numeric character reference
                        sb.append("&#");
                        sb.append(new Integer(ci).toString());
                        sb.append(';');
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Pause, stop, next and previous follow play's pattern: a fixed body on instance 0, then an
     * exact case-insensitive match against that action's empty response envelope decides between
     * OK! and ERROR!.
     */
    public String pause() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Pause";
        String body = "<u:Pause xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Pause>";

        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:PauseResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:PauseResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }

    /**
     * Same exact-envelope check as pause, here against StopResponse.
     */
    public String stop() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Stop";
        String body = "<u:Stop xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Stop>";

        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:StopResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:StopResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }

    /**
     * Same exact-envelope check, against NextResponse.
     */
    public String next() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Next";
        String body = "<u:Next xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Next>";
        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:NextResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:NextResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }




    /**
     * Reads up to 50 entries of the player's queue, object Q:0 from index 0, with ContentDirectory
     * Browse, and turns each item into a SongItem. Items are pulled out of the DIDL text by
     * substring searches rather than an XML parser, and each field missing from an item stays an
     * empty string. A null reply gives an empty list.
     */
    public ArrayList<SongItem> getQueue(){
        String body1 = String.format("<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>Q:0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter><StartingIndex>%d</StartingIndex><RequestedCount>%d</RequestedCount><SortCriteria></SortCriteria></u:Browse>", 0, 50);
        String cmd = "/MediaServer/ContentDirectory/Control";
        String act = "urn:schemas-upnp-org:service:ContentDirectory:1#Browse";
        ArrayList<SongItem> items = new ArrayList<>();
        String res = sendCommand(cmd,act,body1);
        Log.d("rawres",""+res);
        if(res != null) {
            // Keeps the text from the opening Result tag up to, but not including, the closing
            // tag, so the opening tag stays at the front.
            String xmlitems = res.substring(res.indexOf("<Result>"), res.indexOf("</Result>"));
            String xmlcode = "UTF-8";
            Charset utf8charset = Charset.forName(xmlcode);
            Charset iso88591charset = Charset.forName("ISO-8859-1");

            // Clean the result text, then unescape its entities before splitting it into items
            String newString = XmlTextCleaner.clean(xmlitems);
            // The DIDL inside Result arrives entity-escaped; turning &lt; and &gt; back into
            // brackets is what lets the <item split below find the items.
            xmlitems = newString.replaceAll("&quot;", "\"").replaceAll("&amp;", "&").replaceAll("&gt;", ">").replaceAll("&apos;", "'").replaceAll("&lt;", "<");

            // The first piece is the text before the first item, the Result tag and DIDL-Lite
            // header. It becomes a SongItem with empty fields and is dropped after the loop.
            String[] itemarray = xmlitems.split("<item");
            for (String curr_item : itemarray) {




                Log.d("RESPONSE QUEUE",""+curr_item);
                String songName = "";
                String author = "";
                String duration = "";
                String songAlbum = "";
                String albumArtUri = "";
                String songURI = "";
                // Each field sits in its own try, so a missing tag only skips that field: indexOf
                // gives -1 and substring throws. duration runs from the duration attribute up to
                // the first quote-and-bracket after it.
                try{
                    duration = curr_item.substring(curr_item.indexOf("duration="));
                    duration = duration.substring(0,duration.indexOf("\">"));
                    duration = duration.replace("duration=\"","");
                }catch (Exception e){
                    Log.e("Not found duration", e.getMessage());
                }

                try{
                    // songURI is the res element's text: everything after the first
                    // quote-and-bracket inside the res span. That point is the end of the opening
                    // tag when its last attribute is quoted.
                    String res2 = curr_item.substring(curr_item.indexOf("<res"),curr_item.indexOf("</res"));
                    songURI = res2.substring(res2.indexOf("\">"));
                    songURI = songURI.replace("\">","");
                }catch (Exception e){
                    Log.e("Not found url", e.getMessage());
                }

                try{
                    albumArtUri = curr_item.substring(curr_item.indexOf("<upnp:albumArtURI>"),curr_item.indexOf("</upnp:albumArtURI>"));
                    albumArtUri = albumArtUri.replace("<upnp:albumArtURI>","");

                }catch (Exception e){
                    Log.e("Not found albumuri", e.getMessage());
                }


                try{
                    songName = curr_item.substring(curr_item.indexOf("<dc:title>"),curr_item.indexOf("</dc:title>"));
                    songName = songName.replace("<dc:title>","");

                }catch (Exception e){
                    Log.e("Not found title", e.getMessage());
                }

                try{
                    author = curr_item.substring(curr_item.indexOf("<dc:creator>"),curr_item.indexOf("</dc:creator>"));
                    author = author.replace("<dc:creator>","");
                }catch (Exception e){
                    Log.e("Not found creator", e.getMessage());
                }

                try{
                    songAlbum = curr_item.substring(curr_item.indexOf("<upnp:album>"),curr_item.indexOf("</upnp:album>"));
                    songAlbum = songAlbum.replace("<upnp:album>","");
                }catch (Exception e){
                    Log.e("Not found album", e.getMessage());
                }

                SongItem curr_song = new SongItem();
                curr_song.setFormattedUri(Uri.parse(albumArtUri));
                curr_song.setAlbum(songAlbum);
                curr_song.setAuthor(author);
                curr_song.setSongTitle(songName);
                curr_song.setUri(songURI);

                // Converts H:MM:SS to milliseconds, so 0:03:25 gives (0*3600 + 3*60 + 25)*1000 =
                // 205000. With two parts they are read as hours and minutes, with seconds 0. With
                // fewer parts, as for an empty duration, dur stays 0.
                String durSong[] = duration.split(":");
                int dur = 0;
                if(durSong.length >=2){
                    int seconds = durSong.length > 2 ? Integer.parseInt(durSong[2]) : 0;
                    dur = (Integer.parseInt(durSong[0])*60*60 + Integer.parseInt(durSong[1])*60 + seconds)*1000;
                }
                curr_song.setDuration(dur);
                items.add(curr_song);

            }
        }
        // Removes the entry built from the text before the first item.
        if(items.size() > 0){
            items.remove(0);
        }
        return items;

    }



    /**
     * Same exact-envelope check, against PreviousResponse.
     */
    public String previous() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Previous";
        String body = "<u:Previous xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Speed>1</Speed></u:Previous>";
        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:PreviousResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"></u:PreviousResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }

    }

    /**
     * Clamps the level to 0..100 before sending, so 130 is sent as 100 and -5 as 0. OK! needs the
     * exact SetVolumeResponse envelope.
     */
    public String setVolume(int volume){
        String cmd = "/MediaRenderer/RenderingControl/Control";
        String act = "urn:schemas-upnp-org:service:RenderingControl:1#SetVolume";
        String body = String.format("<u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel><DesiredVolume>%d</DesiredVolume></u:SetVolume>", Math.max(0, Math.min(volume, 100)));

        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetVolumeResponse xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"></u:SetVolumeResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }

    /**
     * Clamps bass to -10..10, so 15 is sent as 10 and -12 as -10; otherwise it works like
     * setVolume.
     */
    public String setBass(int mod){
        String cmd = "/MediaRenderer/RenderingControl/Control";
        String act = "urn:schemas-upnp-org:service:RenderingControl:1#SetBass";
        String body = String.format("<u:SetBass xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><DesiredBass>%d</DesiredBass></u:SetBass>", Math.max(-10, Math.min(mod, 10)));

        String res = sendCommand(cmd,act,body);
        if(res == null){
            res = "";
        }
        if(res.equalsIgnoreCase("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:SetBassResponse xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"></u:SetBassResponse></s:Body></s:Envelope>")){
            return "OK!";
        }else{
            return "ERROR!";
        }
    }






    private String sendCommand(String cmd, String act, String body) {
        String ret = null;
        HttpURLConnection httpCon = null;
        BufferedReader in = null;
        try {
            String cmdUrl = "http://"+this.get_ip()+":"+this.get_port()+cmd;
            URL url = new URL(cmdUrl);

            httpCon = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream is called, and the request is written
            // and closed before the reply is read.
            httpCon.setDoOutput(true);
            httpCon.setRequestMethod("POST");
            httpCon.setRequestProperty("Content-type",	"text/xml; charset=\"utf-8\"");
            httpCon.setRequestProperty("SOAPAction", act);

            // Every body is wrapped in the same envelope and encodingStyle that the success checks
            // expect back.
            String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + body + "</s:Body></s:Envelope>";

            // Set timeout
            httpCon.setConnectTimeout(5000);
            OutputStream os = httpCon.getOutputStream();
            // getBytes uses the platform default charset; on Android that is UTF-8, which matches
            // the declared content type.
            os.write(xml.getBytes());
            os.close();

            InputStream inputStream = httpCon.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            // Reply lines are concatenated with no separator, so the result is a single line; the
            // exact-envelope comparisons in the action methods depend on this form.
            StringBuilder stringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            ret = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SonosApi1", e.getMessage());
        } finally {
            // Closing the reader and disconnecting run on both success and failure, and a failing
            // close is ignored.
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }

        return ret;
    }

    /**
     * Runs up to 20 SSDP search rounds and returns one SmartDevice per new player found. Before
     * each round it asks the discovery task whether to go on and then sends a message with what=i
     * to handler as progress. Each round waits up to 5 seconds for one reply, so a full run can
     * take about 100 seconds. For each new player it sends a message with what=-1 and the
     * SmartDevice as obj. discoveryTask must be set first.
     */
    public LinkedList<SmartDevice> getPlayersIp(Handler handler) {
        LinkedList<SmartDevice> tmp = new LinkedList<>();
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> argsPut;
        ArrayList<String> uuids = new ArrayList<>();
        int i;
        for (i = 0;i < 20;i++) {
            if (discoveryTask.isCanContinue()) {
                handler.obtainMessage(i).sendToTarget();
                String discoveredIp = this.discoverPlayer();
                // Only replies containing the marker text are parsed; null means the round timed
                // out or failed.
                if (discoveredIp != null && discoveredIp.contains("Sonos")) {
                    argsPut = this.parseResponse(discoveredIp);
                    String uuid = argsPut.get("UDN");
                    Log.d("ARGSGET", "" + uuid);
                    Log.d("LIST", "" + uuids);
                    // Players are deduplicated by UDN first and then by IP, and a UDN is
                    // remembered even when its IP was already seen. A reply whose description
                    // could not be parsed has no UDN and is skipped.
                    if (uuid != null && !uuids.contains(uuid)) {

                        uuids.add(uuid);
                        if (map.containsKey(argsPut.get("ip"))) {
                            continue;
                        }
                        Log.d("UUID", "" + uuid);
                        // A temporary SonosApi carries the parsed fields into the SmartDevice,
                        // whose proprietary id is the UDN without its uuid: prefix.
                        SonosApi foundDevice = new SonosApi(argsPut.get("ip"), argsPut.get("port"));
                        foundDevice.set_displayName(argsPut.get("name"));
                        foundDevice.set_room(argsPut.get("room"));
                        uuid = uuid.replace("uuid:", "");
                        foundDevice.setUid(uuid);
                        SmartDevice sd = new SmartDevice();
                        sd.setIp(foundDevice.get_ip());
                        sd.setPort(foundDevice.get_port());
                        sd.setProprietaryId(uuid);
                        sd.setName(foundDevice.get_displayName());
                        tmp.add(sd);

                        if (!map.containsKey(foundDevice.get_ip())) {
                            handler.obtainMessage(-1, sd).sendToTarget();
                        }
                        // Recording the IP makes later replies from the same address stop at the
                        // IP check above.
                        map.put(sd.getIp(), "");

                    }
                }

            }
        }
        return tmp;
    }


    /**
     * Turns one SSDP reply into a map with ip, port, room, UDN and name. The address is the last
     * dotted quad, with optional port, found in the reply, so a LOCATION header carrying host:port
     * yields both. It then fetches that host's device description and reads the first text of
     * roomName, displayName and UDN. If the fetch or the parse fails, the map holds only ip and
     * port.
     */
    private HashMap<String, String> parseResponse(String response) {
        HashMap<String, String> ar = new HashMap<String, String>();
        String localhost = null;

        // find address
        Pattern pattern = Pattern
                .compile("\\d{1,3}(?:\\.\\d{1,3}){3}(?::\\d{1,5})?");
        Matcher matchr = pattern.matcher(response);

        // The loop keeps overwriting localhost, so the last match in the reply wins.
        while (matchr.find()) {
            localhost = matchr.group();

        }
        // The match must carry a port, because index 1 of the split is read.
        String[] str = localhost.split(":");

        ar.put("ip", str[0]);
        ar.put("port", str[1]);

        // get everything else
        response = getXML(str[0], str[1]);
        Log.d("TAGPRINT", "Response "+response );

        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A null description from getXML makes this step throw; the exception is caught and
            // the map keeps only ip and port.
            InputSource is = new InputSource(new StringReader(response));
            doc = dBuilder.parse(is);

            Element element = doc.getDocumentElement();


            //If a tag has more than one child i cannot use the method below anymore
            String player_room = getXMLValue("roomName", element);
            String player_name = getXMLValue("displayName", element);
            String player_udn = getXMLValue("UDN", element);
            ar.put("room", player_room);
            ar.put("UDN", player_udn);
            Log.d("UDNLOZIO",""+player_udn);
            ar.put("name", player_name);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return ar;

    }

    /**
     * Parses a DIDL document with DOM, builds a SongItem for every item element and prints them to
     * standard output. The return value is always an empty string, and parse errors are printed
     * and swallowed.
     */
    private String parseQueueResponse(String xml){
        // get everything else
        Document doc = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();

            InputSource is = new InputSource(new StringReader(xml));
            doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();

            System.out.println("Root element :" + doc.getDocumentElement().getNodeName());
            NodeList nList = doc.getElementsByTagName("item");
            List<SongItem> finalList = new ArrayList<>();
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                finalList.add(getSongItem(nNode));
            }
            for(SongItem songItem : finalList){
                System.out.println(songItem.toString());
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Copies the first res, dc:title, dc:creator, upnp:album and albumArtURI texts of an item
     * element into a SongItem; a non-element node gives an empty SongItem. Each tag must be
     * present, because getTagValue reads item(0) directly.
     */
    private static SongItem getSongItem(Node node) {
        SongItem item = new SongItem();
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            Log.d("eeee",""+element.toString());
            item.setUri(getTagValue("res", element));
            item.setSongTitle(getTagValue("dc:title", element));
            item.setAuthor(getTagValue("dc:creator", element));
            item.setAlbum(getTagValue("upnp:album", element));
            item.setFormattedUri(Uri.parse(getTagValue("albumArtURI", element)));


        }
        return item;
    }

    /**
     * Returns the value of the first child of the first element with this tag. With the default
     * factory, which is not namespace-aware, the tag is matched by its full prefixed name.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();

        Node nValue = nlList.item(0);

        return nValue.getNodeValue();
    }

    /**
     * Returns the text of the first child of the first element named nodeName, or null when there
     * is no such element or it has no children. Names like dc:title work because
     * DocumentBuilderFactory is not namespace-aware by default, so elements match by prefixed
     * name.
     */
    private String getXMLValue(String nodeName, Element element) {

        NodeList nlList = element.getElementsByTagName(nodeName);
        if(nlList!=null&&nlList.getLength()>0){
            NodeList nl2List = nlList.item(0).getChildNodes();
            if(nl2List!=null&&nl2List.getLength()>0){
                return nl2List.item(0).getNodeValue();
            }
        }

        return null;
    }

    /**
     * Fetches the device description from its fixed path on ip:port with a GET and returns it as
     * one line of text, or null on any failure. The connect timeout is 5 seconds.
     */
    private String getXML(String ip, String port) {
        String ret = null;

        HttpURLConnection conn = null;
        BufferedReader in = null;
        try {
            URL url = new URL("http://"+ip+":"+port+"/xml/device_description.xml");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Generic user-agent header
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");

            // Set timeout
            conn.setConnectTimeout(5 * 1000);

            InputStream inputStream = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                stringBuilder.append(inputLine);
            }
            ret = stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return ret;
    }



    /**
     * Sends one SSDP M-SEARCH for zone players to the multicast host and port from
     * LocalNetworkSettings. It returns the first reply as text, or null if nothing arrives within
     * 5 seconds or sending fails. Only one datagram is read, into a 1024-byte buffer, so a longer
     * reply is cut. The string covers the whole buffer, including unused zero bytes after a short
     * reply.
     */
    private String discoverPlayer() {
        String ret = null;
        DatagramSocket skt = null;
        try {
            String msg =
                    "M-SEARCH * HTTP/1.1\n" +
                            "Host: 239.255.255.250:reservedSSDPport\n" +
                            "Man: \"ssdp:discover\"\n" +
                            "MX: 1\n" +
                            "ST: urn:schemas-upnp-org:device:ZonePlayer:1\n";


            // Under SSDP, MX: 1 lets responders delay their reply by up to one second, which fits
            // inside the 5-second receive timeout.
            byte[] sendData = msg.getBytes();
            DatagramPacket sendPacket =
                    new DatagramPacket(sendData, sendData.length,
                            InetAddress.getByName(LocalNetworkSettings.ssdpHost()), LocalNetworkSettings.ssdpPort());
            skt = new DatagramSocket();
            skt.send(sendPacket);

            byte[] receiveData = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveData,receiveData.length);
            skt.setSoTimeout(5 * 1000); // set timeout to 5 secs
            skt.receive(receivePacket);

            String str = new String(receivePacket.getData());


            ret = str;

            // The socket is closed again in finally; closing an already closed DatagramSocket has
            // no further effect.
            skt.close();

        } catch (Exception e) {
            Log.e("SonosApi2", ""+e.getMessage());
        } finally {
            if (skt != null) {
                skt.close();
            }
        }

        return ret;
    }

    /**
     * Reads the current track with GetPositionInfo and returns a SonosTrack, or null when the
     * reply is null or any parse step fails. TrackMetaData holds a DIDL document as escaped text.
     * The first parse unescapes it, and a second parse reads title, album art, creator and album
     * from it. TrackDuration and RelTime are passed through as the player's time strings.
     */
    public SonosTrack getTrackInfo() {
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo";
        String body = "<u:GetPositionInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetPositionInfo>";
        String res = sendCommand(cmd,act,body);
        Log.d("INFOTRACK_RESPONSE",res+" ");
        String trackDuration = null, trackUri = null, trackMetaData = null, relTime = null;
        DocumentBuilder b;
        Document d;
        SonosTrack result = null;
        try {
            b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource s;
            if(res != null){
                s = new InputSource(new StringReader(res));
                d = b.parse(s);

                Element docElement = d.getDocumentElement();

                trackDuration = getXMLValue("TrackDuration",docElement);
                trackUri = getXMLValue("TrackURI",docElement);
                trackMetaData = getXMLValue("TrackMetaData",docElement);
                relTime = getXMLValue("RelTime",docElement);

                //Get metadata
                String uri_escape = trackMetaData;

                // If the metadata text is missing or not XML, this parse throws and result stays
                // null, even though the position fields were already read.
                InputSource s_meta = new InputSource(new StringReader(uri_escape));
                DocumentBuilder b_meta;
                Document d_meta;
                String track_name = null, track_album_art = null, track_author = null,track_album = null;


                b_meta = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                d_meta = b_meta.parse(s_meta);
                Element docElement_meta = d_meta.getDocumentElement();



                track_name = getXMLValue("dc:title",docElement_meta);
                track_album_art = getXMLValue("upnp:albumArtURI",docElement_meta);
                track_author = getXMLValue("dc:creator",docElement_meta);
                track_album = getXMLValue("upnp:album",docElement_meta);

                // Set metadata in the track object
                result = new SonosTrack();

                result.setAlbum(track_album);
                result.setRelTime(relTime);
                result.setAlbum_art(track_album_art);
                result.setArtist(track_author);
                result.setTitle(track_name);

                result.setUri(trackUri);
                result.setDuration(trackDuration);
            }

        } catch (Exception e) {
            Log.e("SonosApi3", ""+e.getMessage());
        }
        return result;

    }

    @Override
    public String toString(){
        // Four labelled lines, each ending in a newline except the last.
        return "IP = "+this.get_ip()+"\nPORT = "+this.get_port()+"\nNAME = "+this.get_displayName()+"\nROOM = "+this.get_room();
    }

    public String get_ip() {
        return _ip;
    }

    public void set_ip(String _ip) {
        this._ip = _ip;
    }

    public String get_port() {
        return _port;
    }

    public void set_port(String _port) {
        this._port = _port;
    }

    public String get_room() {
        return _room;
    }

    public void set_room(String _room) {
        this._room = _room;
    }

    public String get_displayName() {
        return _displayName;
    }

    public void set_displayName(String _displayName) {
        this._displayName = _displayName;
    }

    /**
     * Reads the master volume with GetVolume. Any failure leaves vol null and yields 50, including
     * a null reply, which makes the StringReader constructor throw inside the try.
     */
    public int getVolume(){
        String cmd = "/MediaRenderer/RenderingControl/Control";
        String act = "urn:schemas-upnp-org:service:RenderingControl:1#GetVolume";
        String body = "<u:GetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID>0</InstanceID><Channel>Master</Channel></u:GetVolume>";
        String res = sendCommand(cmd,act,body);

        DocumentBuilder b;
        Document d;
        String vol = null;
        try {
            b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource s = new InputSource(new StringReader(res));


            d = b.parse(s);

            Element docElement = d.getDocumentElement();
            vol = getXMLValue("CurrentVolume",docElement);
        } catch (Exception e) {
            Log.e("SonosApi4", ""+e.getMessage());
        }
        if(vol != null){
            return Integer.parseInt(vol);
        }else{
            return 50;
        }


    }

    /**
     * Returns the CurrentTransportState text from GetTransportInfo, or null when the request or
     * the parse fails.
     */
    public String getPlayerStatus(){
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo";
        String body = "<u:GetTransportInfo xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetTransportInfo>";
        String tmpres = sendCommand(cmd,act,body);
        DocumentBuilder b;
        Document d;
        String stats = null;
        try {
            b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            if(tmpres != null) {
                InputSource s = new InputSource(new StringReader(tmpres));
                d = b.parse(s);

                Element docElement = d.getDocumentElement();
                stats = getXMLValue("CurrentTransportState",docElement);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stats;
    }

    /**
     * Sets the play mode to one of the values listed below; the mode text is inserted into the
     * body unescaped. Success means a non-null reply without errorCode. The getPlayMode call first
     * costs an extra round trip.
     */
    public String setPlayMode(String mode){
        String oldMode = getPlayMode();
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#SetPlayMode";

        //NORMAL,REPEAT_ALL,REPEAT_ONE,SHUFFLE,SHUFFLE_NOREPEAT,SHUFFLE_REPEAT_ONE
        String body = "<u:SetPlayMode xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><NewPlayMode>"+mode+"</NewPlayMode></u:SetPlayMode>";
        String ret = sendCommand(cmd,act,body);
        if(ret != null){
            if(!ret.contains("errorCode")){
                return "OK!";
            }else{
                return "ERROR!";
            }
        }else{
            return "ERROR!";
        }
    }
    /**
     * Returns the text between the PlayMode tags from GetTransportSettings, so
     * <PlayMode>SHUFFLE</PlayMode> gives SHUFFLE. It returns ERROR! when the reply is null or
     * lacks the tag name.
     */
    public String getPlayMode(){
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#GetTransportSettings";

        String body = "<u:GetTransportSettings xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:GetTransportSettings>";
        String ret = sendCommand(cmd,act,body);
        if(ret != null){
            if(ret.contains("PlayMode")){
                String ret_form = ret.substring(ret.indexOf("<PlayMode>"));
                ret = ret_form.substring(0,ret_form.indexOf("</PlayMode>"))
                        .replace("<PlayMode>","");
                Log.d("GETPLAYMODE",""+ret);

                return ret;
            }else{
                return "ERROR!";
            }
        }else{
            return "ERROR!";
        }
    }

    /**
     * Seeks within the current track to relTime, a time string such as 0:01:30. Only a reply
     * containing errorCode yields ERROR!, and a null reply is first treated as empty.
     */
    public String seek(String relTime){
        String cmd = "/MediaRenderer/AVTransport/Control";
        String act = "urn:schemas-upnp-org:service:AVTransport:1#Seek";

        String body = String.format("<u:Seek xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID><Unit>REL_TIME</Unit><Target>%s</Target></u:Seek>",relTime);
        String ret = sendCommand(cmd, act, body);
        if(ret == null){
            ret = "";
        }
        if(ret.contains("errorCode")){
            return "ERROR!";
        }else{
            return "OK!";
        }
    }

    public SonosDiscoveryTask getDiscoveryTask() {
        return discoveryTask;
    }

    /**
     * Must be called before getPlayersIp, which reads this task on every round.
     */
    public void setDiscoveryTask(SonosDiscoveryTask discoveryTask) {
        this.discoveryTask = discoveryTask;
    }

    /**
     * Returns the cached uid when one is set. Otherwise it fetches the device description and
     * returns the UDN text with its uuid: prefix removed, so <UDN>uuid:ABC</UDN> gives ABC. The
     * fetched value is not stored, so each such call repeats the request.
     */
    public String getUid() {
        if(uid != null){
            return uid;
        }
        StringBuilder strB = new StringBuilder("");
        String udn = "";
        try{
            URL url = new URL("http://"+this.get_ip()+":"+this.get_port()+"/xml/device_description.xml");
            strB = new StringBuilder();
            HttpURLConnection url_response = (HttpURLConnection) url.openConnection();

            url_response.setRequestMethod("GET");
            BufferedReader rd = new BufferedReader(new InputStreamReader(url_response.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                strB.append(line);
            }
            rd.close();

        }catch (Exception e){
            Log.e("SonosApi5","errore "+e.getMessage());
            e.printStackTrace();
        }
        Log.d("device info",""+strB);




        try {

            udn = strB.toString();
            // Cuts from the opening UDN tag to just before the closing one; the opening tag is
            // removed next.
            udn = udn.substring(udn.indexOf("<UDN>"));
            udn = udn.substring(0,udn.indexOf("</UDN>"));
            udn = udn.replace("<UDN>","");
            if(udn !=null)
                udn = udn.replace("uuid:","");
            Log.d("aaaaa",""+udn);
        } catch (Exception e) {
            Log.e("SonosApi6", ""+e.getMessage());
        }

        return udn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
