/*
 * Marks import failures caused by the chosen file; callers show its message.
 */
package com.example.vocabularium.data.import_

class UserFileException(message: String) : Exception(message)
