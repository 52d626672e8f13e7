/*
 * Converts an HttpCookie to and from a hex string for storage. encode writes the cookie's
 * attributes in a fixed order through an ObjectOutputStream and hex-encodes the bytes; decode
 * reverses both steps into a new HttpCookie. The httpOnly flag is read and set by reflection on
 * HttpCookie's private field. A stream failure in encode or decode is logged and gives null.
 */
package com.elravo.fzmobile.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;
    private static final Logger LOG = Logger.getLogger("SerializableCookie");
    /**
     * Transient: the cookie is never written as an object, only its attributes through
     * writeCookie.
     */
    private transient HttpCookie cookie;
    private Field httpOnlyField;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public String encode() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream ooos = new ObjectOutputStream(os);
            writeCookie(ooos);
            // Flushing pushes data still buffered in the object stream into os before its bytes
            // are taken.
            ooos.flush();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "IOException in encodeCookie", e);
            return null;
        }
        return toHex(os.toByteArray());
    }

    public static HttpCookie decode(String cookieString) {
        byte[] bytes = fromHex(cookieString);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        HttpCookie cookie = null;

        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast picks the HttpCookie constructor; readCookie then replaces the null cookie
            // with the decoded one.
            SerializableCookie deserialized = new SerializableCookie((HttpCookie) null);
            deserialized.readCookie(ois);
            cookie = deserialized.cookie;
        } catch (IOException|ClassCastException|ClassNotFoundException e) {
            LOG.log(Level.SEVERE, e.getClass().getName() + " in decodeCookie", e);
        }

        return cookie;
    }

    /**
     * Any failure, such as the field not existing on the running platform, reads as not http-only.
     */
    private boolean isHttpOnly() {
        try {
            loadHttpOnlyField();
            return (Boolean) httpOnlyField.get(cookie);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * A failure is ignored, leaving the cookie not http-only.
     */
    private void setHttpOnly(boolean value) {
        try {
            loadHttpOnlyField();
            httpOnlyField.set(cookie, value);
        } catch (Exception ignore) {}
    }

    private void loadHttpOnlyField() throws NoSuchFieldException {
        httpOnlyField = cookie.getClass().getDeclaredField("httpOnly");
        httpOnlyField.setAccessible(true);
    }

    /**
     * readCookie must read the same fields in the same order and types, with max-age as long and
     * version as int. A string written in another layout may fail to decode, and
     * PersistentCookieStore then loads no cookie for it.
     */
    private void writeCookie(ObjectOutputStream oos) throws IOException {
        oos.writeObject(cookie.getName());
        oos.writeObject(cookie.getValue());
        oos.writeObject(cookie.getComment());
        oos.writeObject(cookie.getCommentURL());
        oos.writeObject(cookie.getDomain());
        oos.writeLong(cookie.getMaxAge());
        oos.writeObject(cookie.getPath());
        oos.writeObject(cookie.getPortlist());
        oos.writeInt(cookie.getVersion());
        oos.writeBoolean(cookie.getSecure());
        oos.writeBoolean(cookie.getDiscard());
        oos.writeBoolean(isHttpOnly());
    }

    private void readCookie(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        String name = (String) ois.readObject();
        String value = (String) ois.readObject();
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) ois.readObject());
        cookie.setCommentURL((String) ois.readObject());
        cookie.setDomain((String) ois.readObject());
        cookie.setMaxAge(ois.readLong());
        cookie.setPath((String) ois.readObject());
        cookie.setPortlist((String) ois.readObject());
        cookie.setVersion(ois.readInt());
        cookie.setSecure(ois.readBoolean());
        cookie.setDiscard(ois.readBoolean());
        setHttpOnly(ois.readBoolean());
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Masking drops sign extension: byte -1 becomes 255 and is written "ff", not the
            // "ffffffff" of int -1; values below 16 get a leading zero, so 10 gives "0a".
            int high = (aByte & 0x000000FF);
            if (high < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(high));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        final int len = hex.length();
        byte[] data = new byte[len / 2];
        // Each byte comes from two hex digits, high digit first: "0a" gives 0 * 16 + 10 = 10.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }
}
