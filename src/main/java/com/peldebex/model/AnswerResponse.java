package com.peldebex.model;

/**
 * Server reply to a posted answer: the created answer with the same JSON keys as Answer.
 */
public class AnswerResponse extends Answer {
}
