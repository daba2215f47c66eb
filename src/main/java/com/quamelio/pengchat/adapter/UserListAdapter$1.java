/*
 * Empty package-private class with no members and no behavior.
 */
package com.quamelio.pengchat.adapter;

class UserListAdapter$1 {
}
