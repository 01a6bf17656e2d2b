// Stand-in of the host IDE: the key of a piece of user data.
package com.intellij.openapi.util

class Key<T>(val name: String)
