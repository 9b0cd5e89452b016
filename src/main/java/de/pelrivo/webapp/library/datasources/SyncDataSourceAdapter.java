package de.pelrivo.webapp.library.datasources;

// Empty abstract type without members.
public abstract class SyncDataSourceAdapter
{
}
