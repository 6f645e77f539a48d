package macromedia.swf;

/**
 * A SWF tag: its code and the bytes of its body.
 */
public class Tag
{
    /**
     * Ten bits wide when read by SwfDecoder, so 0 through 1023.
     */
    public int code;
    public byte[] data;

    public Tag(int code, byte[] data)
    {
        this.code = code;
        this.data = data;
    }
}
