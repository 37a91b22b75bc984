/*
 * Empty class with no fields, no methods and no declared supertype.
 */
package cn.evnenia.anche.server.user;

public class ModifyUserInfo {
}
