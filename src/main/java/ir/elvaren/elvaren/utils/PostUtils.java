/*
 * Filters and prunes lists of Post. filterPlayable copies the streamable posts into a new list in
 * their order. The two remove methods change the given list through its Iterator, so they can
 * delete while looping, and they remove every match, not just the first.
 */
package ir.elvaren.elvaren.utils;

import ir.elvaren.elvaren.models.Post;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostUtils {

    /**
     * The posts that have a stream, in their order.
     */
    public static List<Post> filterPlayable(List<Post> posts) {
        List<Post> playable = new ArrayList<>();
        for (Post post : posts) {
            if (post.isStreamable()) {
                playable.add(post);
            }
        }
        return playable;
    }

    public static void removeByID(List<Post> posts, Post post) {
        Iterator<Post> iterator = posts.iterator();
        while (iterator.hasNext()) {
            if (post.getID().equals(iterator.next().getID())) {
                iterator.remove();
            }
        }
    }

    public static void removeByName(List<Post> posts, Post post) {
        Iterator<Post> iterator = posts.iterator();
        while (iterator.hasNext()) {
            Post candidate = iterator.next();
            if (candidate.getEnname() != null
                    && post.getEnname().getValue().equals(candidate.getEnname().getValue())) {
                iterator.remove();
            }
        }
    }
}
