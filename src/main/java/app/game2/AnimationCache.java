/*
 * Keeps one decoded AnimatedSprite array per key in a static Hashtable and builds a fresh
 * Animation over it on each load. Animations for the same key therefore share sprites but keep
 * their own frame index, direction and state. The constructor creates the static table, so an
 * AnimationCache must be constructed before load or unload, and each new construction starts with
 * an empty table.
 */
package app.game2;

import io.data.ExtendedDataInput;
import java.io.IOException;
import java.util.Hashtable;
import app.game4.GameMain;

/**
 * Main cache class, focus on storing the image arrays
 */
public class AnimationCache
{
    private static Hashtable cache;
    private static Object lock;

    public AnimationCache()
    {
        cache = new Hashtable();
        lock = new Object();
    }

    public static synchronized Animation load(String key)
    {
        AnimatedSprite[] frames =
            (AnimatedSprite[])cache.get(key);

        if (frames == null)
        {
            // On a miss the stream holds an int count followed by that many serialized sprites. An
            // IOException returns null and caches nothing.
            ExtendedDataInput input =
                new ExtendedDataInput(GameMain.openStream(key));

            try
            {
                // load the frames
                frames = new AnimatedSprite[input.readInt()];

                for (int i = 0;i < frames.length;i++)
                    frames[i] = new AnimatedSprite(input);

                input.close();
                System.gc();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                return null;
            }

            // throw dynamic data to the cache
            cache.put(key, frames);
        }

        // now return the animation itself
        return new Animation(frames);
    }

    public static synchronized void unload(String key)
    {
        AnimatedSprite[] frames =
            (AnimatedSprite[])cache.get(key);

        if (frames != null)
        {
            // go through and release the frames
            for (int i = 0;i < frames.length;i++)
            {
                frames[i].stop();
                System.gc();
            }
        }

        System.gc();
        // Animations already returned still hold the array after it is removed here.
        cache.remove(key);
    }
}
