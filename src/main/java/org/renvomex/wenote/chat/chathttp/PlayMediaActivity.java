package org.renvomex.wenote.chat.chathttp;

/**
 * Plays a media link (a chat link card's audio/video, a movie, a TV episode) given as "mUrl" with
 * the title "mtitle": the same player screen as PlayVideoFilePushMediaActivity (local file, http
 * link or rtsp stream, started at once, closed by back or at the end).
 */
public class PlayMediaActivity extends PlayVideoFilePushMediaActivity {
}
