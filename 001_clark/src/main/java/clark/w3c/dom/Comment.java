/*
 * Comment node interface holding its text through CharacterData.
 */
package clark.w3c.dom;

public interface Comment extends CharacterData{}
