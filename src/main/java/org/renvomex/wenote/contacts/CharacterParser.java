package org.renvomex.wenote.contacts;

public class CharacterParser {}
