/* Stand-in for the IM kit's message (no registry serves the kit): its type name and content. */
package io.rong.imlib.model;

public class Message {
    private final Conversation.ConversationType conversationType;
    private final String objectName;
    private final Object content;

    public Message(Conversation.ConversationType conversationType, String objectName, Object content) {
        this.conversationType = conversationType;
        this.objectName = objectName;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getObjectName() {
        return objectName;
    }

    public Object getContent() {
        return content;
    }
}
