// Part of the stand-in for the app's backend: comments, replies and their likes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.Comment;
import stubs.server.Store.Post;
import stubs.server.Store.Reply;
import stubs.server.Store.User;

/**
 * Serves the comment and reply routes. It keeps no state of its own: comments, replies, the like
 * sets and messages all live in the shared Store. Bad input ends in a Fail with code -1.
 */
final class CommentHandlers {
    private final Store s;

    CommentHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.post("/Fenravo/comment/create", this::create);
        r.get("/Fenravo/comment/list/{fenravoId}/{accountId}/{page}/{pageSize}", this::list);
        r.get("/Fenravo/comment/top/list", this::top);
        r.get("/Fenravo/comment/listbyuser/{accountId}/{page}/{pageSize}", this::byUser);
        r.get("/Fenravo/comment/detail", q -> s.comment(comment(q.i("commentId"))));
        r.get("/Fenravo/comment/like/{commentId}/{accountId}", this::like);
        r.post("/Fenravo/comment/delete", this::delete);
        r.post("/Fenravo/commentreply/create", this::reply);
        r.get("/Fenravo/commentreply/listall/{commentId}/{page}/{pageSize}", this::replies);
        r.get("/Fenravo/commentreply/like/{replyId}/{accountId}", this::likeReply);
    }

    /**
     * A comment whose isDeleted is set counts as missing. Detail, like, reply, listing replies and
     * a second delete of it all fail rather than acting on it.
     */
    private Comment comment(int id) {
        Comment c = s.comments.get(id);
        if (c == null || c.isDeleted != 0) throw new Fail(-1, "no comment " + id);
        return c;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    /**
     * Trims the content, so null, "" and "   " are all refused as empty. Create and reply call it
     * before anything is stored, so a refused text leaves no comment or reply behind.
     */
    private static String text(Req q) {
        String content = q.s("content") == null ? "" : q.s("content").trim();
        if (content.isEmpty()) throw new Fail(-1, "empty comment");
        return content;
    }

    /** Tells the post's author (message type 1), pays settings.commentCoins as point and gives the post's comment count. */
    private Object create(Req q) {
        // User, ban and post checks come first, so a failing check stores nothing and pays
        // nothing.
        User u = s.requireUser(q.i("accountId"));
        s.checkNotBanned(u);
        Post p = s.post(q.i("fenravoId"));
        Comment c = new Comment();
        c.commentId = s.newCommentId();
        c.fenravoId = p.fenravoId;
        c.accountId = u.accountId;
        c.content = text(q);
        c.createTime = System.currentTimeMillis();
        s.comments.put(c.commentId, c);
        s.message(p.authorId, u.accountId, 1, p.fenravoId, c.commentId, c.content);
        int coins = s.setting("commentCoins", 0);
        s.addCoins(u, coins);
        JsonObject o = s.comment(c);
        o.addProperty("point", coins);
        // The count is taken after the put, so the new comment is among those counted.
        o.addProperty("count", s.commentsOf(p.fenravoId).size());
        return o;
    }

    private Object list(Req q) {
        List<Comment> all = s.commentsOf(s.post(q.i("fenravoId")).fenravoId);
        // reversed() applies to the whole chained comparator, giving newest first with ties broken
        // by the higher id. For example, ids 5 and 6 made in the same millisecond list as 6, then
        // 5.
        all.sort(Comparator.comparingLong((Comment c) -> c.createTime).thenComparingInt(c -> c.commentId).reversed());
        // Page defaults to 1 when absent. Each comment is turned into JSON only after paging.
        return array(Store.page(all, q.i("page", 1), q.i("pageSize")).stream().map(s::comment).collect(Collectors.toList()));
    }

    /** Comments with settings.godCommentLikes likes or more, most liked first. */
    private Object top(Req q) {
        // With the default threshold of 2, a comment with 1 like is left out. The sort is stable,
        // so equally liked comments keep commentsOf's order.
        List<Comment> all = s.commentsOf(q.i("fenravoId")).stream().filter(c -> c.likeCount >= s.setting("godCommentLikes", 2))
                .sorted(Comparator.comparingInt((Comment c) -> c.likeCount).reversed()).collect(Collectors.toList());
        // Returns at most settings.topComments entries, 3 by default.
        return array(Store.first(all, s.setting("topComments", 3)).stream().map(s::comment).collect(Collectors.toList()));
    }

    private Object byUser(Req q) {
        // requireUser makes an unknown account fail instead of giving an empty list. Only this
        // author's live comments are kept, newest first.
        int id = s.requireUser(q.i("accountId")).accountId;
        List<Comment> all = s.comments.values().stream().filter(c -> c.accountId == id && c.isDeleted == 0)
                .sorted(Comparator.comparingLong((Comment c) -> c.createTime).reversed()).collect(Collectors.toList());
        return array(Store.page(all, q.i("page", 1), q.i("pageSize")).stream().map(s::comment).collect(Collectors.toList()));
    }

    /** One like per account; the comment's author gets message type 6. */
    private Object like(Req q) {
        User u = s.requireUser(q.i("accountId"));
        Comment c = comment(q.i("commentId"));
        // The key is "account:comment". add returns false when that key is already there, so a
        // repeated like neither raises the count nor sends another message.
        if (s.commentLikes.add(u.accountId + ":" + c.commentId)) {
            c.likeCount++;
            s.message(c.accountId, u.accountId, 6, c.fenravoId, c.commentId, c.content);
        }
        return null;
    }

    private Object delete(Req q) {
        // The body is a JSON array of comment ids, marked in order. An unknown or already deleted
        // id throws after the earlier ids in the array have been marked.
        for (JsonElement id : q.json().getAsJsonArray()) comment(id.getAsInt()).isDeleted = 1;
        return null;
    }

    /** Tells the comment's author (message type 7). */
    private Object reply(Req q) {
        User u = s.requireUser(q.i("accountId"));
        s.checkNotBanned(u);
        Comment c = comment(q.i("commentId"));
        Reply r = new Reply();
        r.replyId = s.newReplyId();
        r.commentId = c.commentId;
        r.accountId = u.accountId;
        r.content = text(q);
        r.createTime = System.currentTimeMillis();
        s.replies.put(r.replyId, r);
        s.message(c.accountId, u.accountId, 7, c.fenravoId, c.commentId, r.content);
        return null;
    }

    private Object replies(Req q) {
        // Checks the comment first, so asking for the replies of a deleted comment fails.
        int commentId = comment(q.i("commentId")).commentId;
        List<Reply> all = new ArrayList<>();
        for (Reply r : s.replies.values()) if (r.commentId == commentId) all.add(r);
        JsonArray a = new JsonArray();
        for (Reply r : Store.page(all, q.i("page", 1), q.i("pageSize"))) {
            User u = s.user(r.accountId);
            JsonObject o = new JsonObject();
            o.addProperty("accountId", r.accountId);
            o.addProperty("commentId", r.commentId);
            o.addProperty("replyId", r.replyId);
            o.addProperty("content", r.content);
            o.addProperty("likeCount", r.likeCount);
            o.addProperty("createTime", r.createTime);
            o.addProperty("nickName", u == null ? "" : u.nickName);
            // Both image fields come from the same stored userImage. A reply whose author is not
            // found gets empty strings for name and images.
            o.addProperty("userImage", u == null ? "" : s.url(u.userImage));
            o.addProperty("userImageNew", u == null ? "" : s.url(u.userImage));
            a.add(o);
        }
        return a;
    }

    private Object likeReply(Req q) {
        User u = s.requireUser(q.i("accountId"));
        // Looks the reply up directly without checking its comment, so a reply under a deleted
        // comment can still be liked. Unlike comment likes, this sends no message.
        Reply r = s.replies.get(q.i("replyId"));
        if (r == null) throw new Fail(-1, "no reply");
        if (s.replyLikes.add(u.accountId + ":" + r.replyId)) r.likeCount++;
        return null;
    }
}
