/*
 * The two kinds of block recorded in BlockEntity.type.
 */
package com.example.vocabularium.data.block

enum class BlockType {
    USER_DEFINED,
    SYSTEM
}
