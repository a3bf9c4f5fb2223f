package cn.weldalor.im.chat.data

/**
 * The types of the chat events posted on the event bus.
 */
enum class ChatEventType {
    /** A message's status changed; the event's data is the message. */
    kMessageStatusUpdate,

    /** A member is to be mentioned in the open chat; the event's data is the member. */
    kMessageAtMember,

    /** Messages of the open chat were translated. */
    kMessageTranslation
}
