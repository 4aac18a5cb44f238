package com.ixvera.lightguideviewlib.position;

public class OnRightPosCallback {}
