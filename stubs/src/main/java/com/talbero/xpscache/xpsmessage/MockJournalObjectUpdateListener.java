package com.talbero.xpscache.xpsmessage;

/** Stand-in for the host framework's test listener of XPS journal objects; nothing is journalled here. */
public class MockJournalObjectUpdateListener {
}
