-- Declaration a4203, one fiscal day of a cash register, as the server mode writes it.
-- Every row carries dec_id, the declaration's id from the host. Values are kept as they are written.
CREATE TABLE IF NOT EXISTS msj (dec_id BIGINT, id_m VARCHAR, nui VARCHAR, id_z VARCHAR, an VARCHAR, luna VARCHAR,
  cif VARCHAR, ignora_z CHAR(1), id_r VARCHAR, nr_av VARCHAR, nr_b VARCHAR, tot_b VARCHAR, nr_bc VARCHAR,
  tot_bc VARCHAR, nr_a VARCHAR, tot_a VARCHAR, nr_r VARCHAR, tot_r VARCHAR, nr_m VARCHAR, tot_m VARCHAR,
  tot_tva VARCHAR, tot_tva_c VARCHAR, tot_taxe VARCHAR, tot_net VARCHAR, sume_serv_in VARCHAR,
  sume_serv_out VARCHAR, mon_ref VARCHAR, nr_b_me VARCHAR, cnt_atentionari BIGINT);
CREATE TABLE IF NOT EXISTS bon (dec_id BIGINT, id_b VARCHAR, nr_c VARCHAR, tot_b VARCHAR, tot_tva VARCHAR);
CREATE TABLE IF NOT EXISTS cote (dec_id BIGINT, id_bon VARCHAR, cota VARCHAR, tva VARCHAR);
CREATE TABLE IF NOT EXISTS pl (dec_id BIGINT, tip_p VARCHAR, mon VARCHAR, val VARCHAR);
CREATE TABLE IF NOT EXISTS cote_z (dec_id BIGINT, cota VARCHAR, val_op VARCHAR, tva VARCHAR);
CREATE TABLE IF NOT EXISTS av (dec_id BIGINT, data VARCHAR);
CREATE TABLE IF NOT EXISTS ev (dec_id BIGINT, data_i VARCHAR, data_f VARCHAR, tip_e VARCHAR);
