/*
 * Adds nothing to FormRequest; it carries the same id, key and params map.
 */
package cz.nordevio.adamviewer.model;

public class ChatMessageRequest extends FormRequest {
}
