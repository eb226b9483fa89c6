/*
 * A callback that receives the id of a post to vote on.
 */
package com.quavodor.modules.content.model.data;

public interface FeedbackListener {
  void vote(int postId);
}
