package macromedia.swf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import macromedia.swf.tags.DefineSprite;
import macromedia.util.FileUtils;

/**
 * Reads the tags of a SWF movie, uncompressed (FWS) or zlib-compressed (CWS), to find what it
 * exports. Sprites, exports and init actions are decoded; other tags are kept as plain tags.
 */
public class SwfDecoder
{
    public static final int END = 0;
    public static final int DEFINE_SPRITE = 39;
    public static final int EXPORT_ASSETS = 56;
    public static final int DO_INIT_ACTION = 59;

    // The other tags whose body starts with the id of the character they define.
    private static final int[] DEFINING_TAGS = {2, 6, 7, 10, 11, 14, 20, 21, 22, 32, 33, 34, 35, 36,
                                                37, 46, 48, 60, 75, 83, 84, 87, 90, 91};

    private Map characters = new HashMap(); // Integer id -> Tag
    private Map exports = new LinkedHashMap(); // String name -> Integer id
    private List initActions = new ArrayList();

    /**
     * @return each exported name mapped to the tag of the character it names, or to null when no
     *         tag defines that character. A sprite named by a DoInitAction has it as initAction.
     */
    public static Map readExports(InputStream in) throws IOException
    {
        byte[] header = new byte[8];
        // The eight header bytes are never compressed; with CWS only what follows is deflated, so
        // the inflater wraps the stream only after this read.
        new DataInputStream(in).readFully(header);
        String signature = new String(header, 0, 3, "ISO-8859-1");
        if (signature.equals("CWS"))
            in = new InflaterInputStream(in);
        else if (!signature.equals("FWS"))
            throw new IOException("not a SWF movie");

        // Copied into memory so that available() reports every remaining byte and one read() fills
        // body; an InflaterInputStream gives no such count.
        InputStream copy = FileUtils.readStream(in);
        byte[] body = new byte[copy.available()];
        copy.read(body);

        // The frame size is a rectangle of four fields, each as many bits wide as its first five
        // bits say; the frame rate and frame count follow.
        int rectBits = 5 + 4 * ((body[0] & 0xff) >> 3);
        SwfDecoder decoder = new SwfDecoder();
        decoder.readTags(body, (rectBits + 7) / 8 + 4, body.length);

        // Matched after every tag is read, so the order of a DoInitAction and its sprite does not
        // matter. An id that names no character, or names a non-sprite, is ignored.
        for (Iterator it = decoder.initActions.iterator(); it.hasNext();)
        {
            Tag initAction = (Tag) it.next();
            Object sprite = decoder.characters.get(new Integer(u16(initAction.data, 0)));
            if (sprite instanceof DefineSprite)
                ((DefineSprite) sprite).initAction = initAction;
        }

        Map tags = new LinkedHashMap();
        for (Iterator it = decoder.exports.keySet().iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            // A name whose id no tag defined maps to null. The order is the export order.
            tags.put(name, decoder.characters.get(decoder.exports.get(name)));
        }
        return tags;
    }

    private List readTags(byte[] b, int pos, int end) throws IOException
    {
        List tags = new ArrayList();
        // A header needs two bytes; a shorter tail ends the loop quietly.
        while (pos + 2 <= end)
        {
            // The upper ten bits are the code and the low six the length. Example: 0x09C5 gives
            // code 39 (DEFINE_SPRITE) and length 5. A length of 0x3f means a 32-bit length
            // follows.
            int code = u16(b, pos) >> 6;
            int length = u16(b, pos) & 0x3f;
            pos += 2;
            if (length == 0x3f)
            {
                // The long cast keeps the high half from being lost in int arithmetic. Lengths of
                // 2^31 or more turn negative here and are rejected below.
                length = (int) (u16(b, pos) | (long) u16(b, pos + 2) << 16);
                pos += 4;
            }
            if (length < 0 || pos + length > end)
                throw new IOException("SWF tag " + code + " runs past the end of the movie");
            // Checked after the bounds check, so an END whose length runs past the end still
            // throws. Bytes after END are not read.
            if (code == END)
                break;
            byte[] data = new byte[length];
            System.arraycopy(b, pos, data, 0, length);
            tags.add(readTag(code, data));
            pos += length;
        }
        return tags;
    }

    private Tag readTag(int code, byte[] data) throws IOException
    {
        if (code == DEFINE_SPRITE)
        {
            // id, frame count, then the sprite's own tags
            DefineSprite sprite = new DefineSprite(data, u16(data, 0), readTags(data, 4, data.length));
            characters.put(new Integer(sprite.id), sprite);
            return sprite;
        }
        Tag tag = new Tag(code, data);
        if (code == EXPORT_ASSETS)
        {
            // a count, then for each an id and a null-terminated name
            int pos = 2;
            for (int i = u16(data, 0); i > 0; i--)
            {
                int id = u16(data, pos);
                int nameEnd = pos + 2;
                // The name runs up to the first zero byte.
                while (data[nameEnd] != 0)
                    nameEnd++;
                // A name exported twice keeps the later id.
                exports.put(new String(data, pos + 2, nameEnd - pos - 2, "UTF-8"), new Integer(id));
                pos = nameEnd + 1;
            }
        }
        else if (code == DO_INIT_ACTION)
        {
            initActions.add(tag);
        }
        else
        {
            // Only the listed codes register a character, keyed by their first two bytes. A later
            // tag with the same id replaces the earlier one.
            for (int i = 0; i < DEFINING_TAGS.length; i++)
            {
                if (DEFINING_TAGS[i] == code)
                    characters.put(new Integer(u16(data, 0)), tag);
            }
        }
        return tag;
    }

    private static int u16(byte[] b, int pos)
    {
        // Little-endian: the first byte is the low one.
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }
}
