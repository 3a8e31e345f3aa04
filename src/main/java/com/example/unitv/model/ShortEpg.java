package com.example.unitv.model;

/**
 * Item de get_short_epg (nenhum campo é lido pelo app).
 */
public class ShortEpg {
}
