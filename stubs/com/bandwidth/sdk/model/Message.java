// Stand-in for the message model of the SMS carrier's messaging API client
// (com.bandwidth.sdk.model), which no registry serves. The code only passes a Message through to
// JSON serialization and reads none of its members, so the stand-in has none: serializing it
// fails with the JsonProcessingException that the caller catches.
package com.bandwidth.sdk.model;

public class Message {
}
