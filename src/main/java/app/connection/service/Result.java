/*
 * Two-valued outcome reported through ResultCallback for an outgoing message.
 */
package app.connection.service;

public enum Result {
    Success, Failed
}
