CREATE TABLE IF NOT EXISTS neo_engagepro_engage_role (
    role_name VARCHAR(255) PRIMARY KEY,
    is_deleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS neo_engagepro_engage_user (
    user_name VARCHAR(255) PRIMARY KEY,
    is_deleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS neo_engagepro_enagage_user_role (
    user_name VARCHAR(255) PRIMARY KEY REFERENCES neo_engagepro_engage_user (user_name),
    role_name VARCHAR(255) NOT NULL REFERENCES neo_engagepro_engage_role (role_name)
);

CREATE TABLE IF NOT EXISTS neo_engagepro_role (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    is_deleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS neo_engagepro_user (
    user_name VARCHAR(255) PRIMARY KEY,
    is_deleted BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS neo_engagepro_user_role (
    user_name VARCHAR(255) NOT NULL REFERENCES neo_engagepro_user (user_name),
    role_id BIGINT NOT NULL REFERENCES neo_engagepro_role (id),
    PRIMARY KEY (user_name, role_id)
);
