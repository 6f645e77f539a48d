package macromedia.swf.tags;

import java.util.List;

import macromedia.swf.SwfDecoder;
import macromedia.swf.Tag;

/**
 * A movie clip: its character id, its own tags, and the DoInitAction tag that runs before its
 * first use (null when there is none).
 */
public class DefineSprite extends Tag
{
    public int id;
    /**
     * The tags nested in the sprite, up to but not including its END.
     */
    public List tags;
    public Tag initAction;

    public DefineSprite(byte[] data, int id, List tags)
    {
        super(SwfDecoder.DEFINE_SPRITE, data);
        this.id = id;
        this.tags = tags;
    }
}
