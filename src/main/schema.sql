CREATE TABLE IF NOT EXISTS genres (
    genre_id BIGSERIAL PRIMARY KEY,
    name TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS movies (
    movie_id BIGSERIAL PRIMARY KEY,
    name TEXT NOT NULL,
    length INT,
    description TEXT
);

CREATE TABLE IF NOT EXISTS movie_genres (
    movie_id BIGINT REFERENCES movies ON DELETE CASCADE,
    genre_id BIGINT REFERENCES genres ON DELETE CASCADE,
    PRIMARY KEY (movie_id, genre_id)
);

CREATE TABLE IF NOT EXISTS customers (
    customer_id BIGSERIAL PRIMARY KEY,
    name TEXT NOT NULL,
    email TEXT
);

CREATE TABLE IF NOT EXISTS cinema_halls (
    cinemahall_id BIGSERIAL PRIMARY KEY,
    name TEXT NOT NULL,
    screentype TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS seats (
    seat_id BIGSERIAL PRIMARY KEY,
    hall_id BIGINT NOT NULL REFERENCES cinema_halls ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS prices (
    price_id BIGSERIAL PRIMARY KEY,
    customertype TEXT NOT NULL,
    screentype TEXT NOT NULL,
    value DOUBLE PRECISION NOT NULL
);

CREATE TABLE IF NOT EXISTS screenings (
    screening_id BIGSERIAL PRIMARY KEY,
    movie_id BIGINT NOT NULL REFERENCES movies ON DELETE CASCADE,
    hall_id BIGINT NOT NULL REFERENCES cinema_halls ON DELETE CASCADE,
    screeningday TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS vouchers (
    voucher_id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers ON DELETE CASCADE,
    code TEXT NOT NULL,
    validuntil DATE,
    used BOOLEAN NOT NULL DEFAULT false,
    discountvalue DOUBLE PRECISION NOT NULL
);

CREATE TABLE IF NOT EXISTS reservations (
    reservation_id BIGSERIAL PRIMARY KEY,
    customer_id BIGINT NOT NULL REFERENCES customers ON DELETE CASCADE,
    screening_id BIGINT NOT NULL REFERENCES screenings ON DELETE CASCADE,
    begin TIMESTAMP NOT NULL,
    pending BOOLEAN NOT NULL DEFAULT true,
    voucher_id BIGINT REFERENCES vouchers ON DELETE SET NULL,
    finalprice DOUBLE PRECISION NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tickets (
    ticket_id BIGSERIAL PRIMARY KEY,
    screening_id BIGINT NOT NULL REFERENCES screenings ON DELETE CASCADE,
    seat_id BIGINT NOT NULL REFERENCES seats ON DELETE CASCADE,
    state TEXT NOT NULL DEFAULT 'AVAILABLE',
    reservation_id BIGINT REFERENCES reservations ON DELETE SET NULL,
    price_id BIGINT REFERENCES prices,
    finalprice DOUBLE PRECISION NOT NULL DEFAULT 0
);
