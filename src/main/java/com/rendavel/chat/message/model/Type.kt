package com.rendavel.chat.message.model

/**
 * Where a message row is shown.
 */
enum class Type {
    kInChat,
    kInCall
}
