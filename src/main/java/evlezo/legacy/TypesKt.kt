package evlezo.legacy
