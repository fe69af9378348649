// Stand-in for the Facebook SDK's Sharer: the result of a share (the post id, null when the
// share screen gives none).
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
