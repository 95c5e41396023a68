-- Schema of planit.db (user_version 3). SQLiteAssetHelper copies the prebuilt
-- databases/planit.db made from this file:
--   python3 -c "import sqlite3; c=sqlite3.connect('planit.db'); c.executescript(open('planit_schema.sql').read())"
-- Row ids come from RowIdGenerator (table type in the top byte), never from SQLite.
-- Dates are epoch millis; -1 means unset. Enums and booleans are stored as integers.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE basic_items (
    _id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    creation_date INTEGER NOT NULL DEFAULT -1,
    last_modified_date INTEGER NOT NULL DEFAULT -1,
    archived_date INTEGER NOT NULL DEFAULT -1,
    old_archived_date INTEGER NOT NULL DEFAULT -1,
    marked_for_deletion INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE extended_items (
    _id INTEGER PRIMARY KEY,
    basic_item_id INTEGER NOT NULL REFERENCES basic_items(_id) ON DELETE CASCADE,
    primary_priority_5 INTEGER NOT NULL DEFAULT 0,
    primary_priority_3 INTEGER NOT NULL DEFAULT 0,
    secondary_priority_5 INTEGER NOT NULL DEFAULT 0,
    secondary_priority_3 INTEGER NOT NULL DEFAULT 0,
    hide_until_reminded INTEGER NOT NULL DEFAULT 0,
    is_doable INTEGER NOT NULL DEFAULT 1,
    completion_date INTEGER NOT NULL DEFAULT -1,
    old_completion_date INTEGER NOT NULL DEFAULT -1
);

CREATE TABLE memos (
    _id INTEGER PRIMARY KEY,
    basic_item_id INTEGER NOT NULL REFERENCES basic_items(_id) ON DELETE CASCADE
);

CREATE TABLE tasks (
    _id INTEGER PRIMARY KEY,
    extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE
);

CREATE TABLE projects (
    _id INTEGER PRIMARY KEY,
    extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE
);

-- project (projects._id) -> member extended item
CREATE TABLE project_extended_items (
    _id INTEGER PRIMARY KEY,
    project_id INTEGER NOT NULL REFERENCES projects(_id) ON DELETE CASCADE,
    extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE
);

CREATE TABLE attachments (
    _id INTEGER PRIMARY KEY,
    basic_item_id INTEGER NOT NULL REFERENCES basic_items(_id) ON DELETE CASCADE,
    mime_type TEXT,
    uri TEXT,
    duration INTEGER NOT NULL DEFAULT 0,
    attachment_description TEXT,
    added_date INTEGER NOT NULL DEFAULT -1,
    marked_for_removal INTEGER NOT NULL DEFAULT 0,
    created_internally INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE labels (
    _id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    color INTEGER NOT NULL DEFAULT 0,
    label_order INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE basic_items_labels (
    _id INTEGER PRIMARY KEY,
    label_id INTEGER NOT NULL REFERENCES labels(_id) ON DELETE CASCADE,
    basic_item_id INTEGER NOT NULL REFERENCES basic_items(_id) ON DELETE CASCADE
);

-- the source item must be completed before the destination task is doable
CREATE TABLE relations (
    _id INTEGER PRIMARY KEY,
    src_extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE,
    dest_extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE,
    relation_marked_for_deletion INTEGER NOT NULL DEFAULT 0
);

-- reminder of a task or project
CREATE TABLE events (
    _id INTEGER PRIMARY KEY,
    extended_item_id INTEGER NOT NULL REFERENCES extended_items(_id) ON DELETE CASCADE,
    type INTEGER NOT NULL DEFAULT 0,
    regular_event_date INTEGER NOT NULL DEFAULT -1,
    ui_type INTEGER NOT NULL DEFAULT 0,
    event_order INTEGER NOT NULL DEFAULT 0,
    notified_instance_date INTEGER NOT NULL DEFAULT -1,
    notified_snoozed_date INTEGER NOT NULL DEFAULT -1,
    alarm_date INTEGER NOT NULL DEFAULT -1,
    event_done INTEGER NOT NULL DEFAULT 0,
    notification_gone_reason INTEGER NOT NULL DEFAULT 0,
    repeat_time INTEGER NOT NULL DEFAULT 0,
    repeat_enable_date INTEGER NOT NULL DEFAULT -1,
    repeat_disable_date INTEGER NOT NULL DEFAULT -1,
    repeat_year INTEGER NOT NULL DEFAULT 0,
    repeat_months INTEGER NOT NULL DEFAULT 0,
    repeat_weeks_in_month INTEGER NOT NULL DEFAULT 0,
    repeat_atoms INTEGER NOT NULL DEFAULT 0,
    repeat_type INTEGER NOT NULL DEFAULT 0
);

PRAGMA user_version = 3;
