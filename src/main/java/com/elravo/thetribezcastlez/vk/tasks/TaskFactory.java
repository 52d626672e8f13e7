/*
 * Creates each VK task type from its arguments with a plain constructor call and keeps no state of
 * its own. It is the public way to get a JoinGroup, whose constructor is package-private.
 */
package com.elravo.thetribezcastlez.vk.tasks;

public class TaskFactory {

    public Auth createAuth() {
        return new Auth();
    }

    public Invite createInvite(String userId, String message) {
        return new Invite(userId, message);
    }

    public JoinGroup createJoinGroup(String groupId)
    {
        return new JoinGroup(groupId);
    }

    public Publish createPublish(String picUrl, String link, String linkName, String desc){
        return new Publish(picUrl, link, linkName, desc);
    }

    /**
     * The argument order is path, message, group, the same order the constructor takes.
     */
    public PublishPicture createPublishPicture(String imagePath, String message, String groupId){
        return new PublishPicture(imagePath, message, groupId);
    }

    public RequestFriends createRequestFriends() {
        return new RequestFriends();
    }

    public RequestInvitableFriends createInvitableRequestFriends() {
        return new RequestInvitableFriends();
    }

    public RequestUserInfo createRequestUserInfo() {
        return new RequestUserInfo();
    }
}
