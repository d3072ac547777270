/* Stand-in for the IM kit's conversation types (no registry serves the kit). */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP, SYSTEM }
}
