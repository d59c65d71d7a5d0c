package com.solsavia.ramees.tts.espeak.eventModel;

/**
 * Posted on EventBus when a reply has been sent.
 */
public class ReplyEvent {
}
